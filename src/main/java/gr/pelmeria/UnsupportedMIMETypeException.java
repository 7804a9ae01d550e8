/*
 * Unchecked exception whose four constructors pass an optional message and cause straight to
 * RuntimeException, so methods that throw it need not declare it.
 */
package gr.pelmeria;

public class UnsupportedMIMETypeException extends RuntimeException {

	private static final long serialVersionUID = -6494466300085745537L;

	public UnsupportedMIMETypeException() {
	}

	/**
	 * @param message
	 * @param cause
	 */
	public UnsupportedMIMETypeException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param message
	 */
	public UnsupportedMIMETypeException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public UnsupportedMIMETypeException(Throwable cause) {
		super(cause);
	}

}
