/*
 * Mutable holder for an HTTP status code, readable and replaceable after construction.
 */
package gr.pelmeria.http;

public class HttpStatusCode {
	private int code;

	public HttpStatusCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
