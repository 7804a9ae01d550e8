/*
 * Checked error, thrown as the tests show when no binding fits the path, method and values.
 */
package gr.pelmeria.http;

public class MethodNotFoundException extends Exception {

	private static final long serialVersionUID = -2035962479718532346L;

	/**
	 * @param message
	 */
	public MethodNotFoundException(String message) {
		super(message);
	}

}
