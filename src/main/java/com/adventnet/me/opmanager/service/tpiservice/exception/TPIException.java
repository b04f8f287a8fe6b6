/*
 * Carries a numeric error code next to the message and cause; the handlers pass TPI_STORE_FAILED
 * when a database write fails.
 */
package com.adventnet.me.opmanager.service.tpiservice.exception;

/**
 * A vendor's settings could not be stored or removed; the error code goes to the API's error
 * response.
 */
public class TPIException extends Exception {

	private final int errorCode;

	public TPIException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
