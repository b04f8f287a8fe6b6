/* Stand-in for the framework's persistence API (not served by any registry): a failed database operation. */
package com.adventnet.persistence;

public class DataAccessException extends Exception {

	public DataAccessException(String message) {
		super(message);
	}

	public DataAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
