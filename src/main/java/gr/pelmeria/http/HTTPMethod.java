package gr.pelmeria.http;

public enum HTTPMethod {
	GET, POST, PUT, DELETE;

	/**
	 * @param name
	 * @return the method of that name, ignoring case, or null
	 */
	public static HTTPMethod fromString(String name) {
		// A null or unknown name gives null, never an exception.
		for (HTTPMethod method : values()) {
			if (method.name().equalsIgnoreCase(name)) {
				return method;
			}
		}
		return null;
	}
}
