/*
 * Answers a request with a class path resource, or returns false when none exists so the container
 * goes on to its next handler.
 */
package gr.pelmeria.http;

import gr.pelmeria.RestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

/**
 * Serves the files of a class path folder under the base path "/" + folder.
 */
public class CPResourceRequestHandler extends AbstractRequestHandler {
	private final String classpathFolder;

	public CPResourceRequestHandler(String classpathFolder) {
		this.classpathFolder = classpathFolder;
		setBasePath("/" + classpathFolder);
	}

	@Override
	public boolean handle(Request request, Response response) throws IOException {
		String path = request.getPath().getPath();
		// The part of the path after the base path is appended to the folder; with folder "a/b",
		// "/a/b/x.xsl" loads "a/b/x.xsl".
		InputStream in = getClass().getClassLoader().getResourceAsStream(
				classpathFolder + path.substring(getBasePath().length()));
		if (in == null) {
			return false;
		}
		String type = RestUtil.getTypeByExtension(path);
		// An extension RestUtil does not know falls back to XML.
		response.set("Content-Type", type == null ? "text/xml" : type);
		// Both streams are closed even when the copy fails.
		try (in; OutputStream out = response.getOutputStream()) {
			in.transferTo(out);
		}
		return true;
	}
}
