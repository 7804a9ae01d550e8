/*
 * Unchecked error carrying only a message, so callers need not declare or catch it.
 */
package gr.pelmeria;

public class UnsupportedClassException extends RuntimeException {

	private static final long serialVersionUID = 3264817425153609012L;

	/**
	 * @param message
	 */
	public UnsupportedClassException(String message) {
		super(message);
	}

}
