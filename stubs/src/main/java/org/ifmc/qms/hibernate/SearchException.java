// Stand-in for the host framework's data-layer error of the same name.
package org.ifmc.qms.hibernate;

public class SearchException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SearchException(String message, Throwable cause) {
		super(message, cause);
	}
}
