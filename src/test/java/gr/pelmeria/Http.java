package gr.pelmeria;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** Plain HTTP calls and captured output for the tests. */
public final class Http {
	/**
	 * Pinned to HTTP/1.1, so the client sends no HTTP/2 upgrade headers to the server.
	 */
	private static final HttpClient CLIENT = HttpClient.newBuilder()
			.version(HttpClient.Version.HTTP_1_1).build();

	/** headers are name, value pairs; a null body sends none */
	public static HttpResponse<String> send(String method, String url, String body,
			String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).method(method,
				body == null ? HttpRequest.BodyPublishers.noBody()
						: HttpRequest.BodyPublishers.ofString(body));
		// headers() refuses an empty array, so it is called only when at least one pair was given.
		if (headers.length > 0) {
			request.headers(headers);
		}
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/** the body, trimmed, of a GET that asks for text/plain */
	public static String text(String url) throws Exception {
		// Trimmed so that line endings around the value do not affect the assertions.
		return send("GET", url, null, "Accept", "text/plain").body().trim();
	}

	/** a POST of url-encoded form fields, given as name, value pairs */
	public static HttpResponse<String> post(String url, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		// Fields must come in pairs, and an odd count fails on the last name. Only values are
		// encoded: ("a", "x y") gives "a=x+y".
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
		}
		return send("POST", url, form.toString(), "Content-Type",
				"application/x-www-form-urlencoded");
	}

	/** what the call printed to System.out */
	public static String printed(Callable<?> call) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.out is global, so output from other threads during the call is captured as well.
		// The finally restores it even when the call throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			call.call();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}
}
