/*
 * Stand-in for Resty's TraceContent, which the published Resty 0.3.2 lacks.
 * It wraps a content, hands every call on to it, and prints the header and
 * content that it sends to System.out.
 */
package us.monoid.web;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;

public class TraceContent extends AbstractContent {
	private final AbstractContent content;

	public TraceContent(AbstractContent content) {
		this.content = content;
	}

	@Override
	public void writeHeader(OutputStream os) throws IOException {
		content.writeHeader(os);
	}

	@Override
	public void writeContent(OutputStream os) throws IOException {
		content.writeContent(os);
	}

	@Override
	protected void addContent(URLConnection con) throws IOException {
		content.writeHeader(System.out);
		content.writeContent(System.out);
		System.out.println();
		content.addContent(con);
	}
}
