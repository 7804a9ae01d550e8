/*
 * Unchecked error carrying only a message, so callers need not declare or catch it.
 */
package gr.pelmeria.http;

public class InconsistentMethodMappingException extends RuntimeException {

	private static final long serialVersionUID = 7416302593839511648L;

	/**
	 * @param message
	 */
	public InconsistentMethodMappingException(String message) {
		super(message);
	}

}
