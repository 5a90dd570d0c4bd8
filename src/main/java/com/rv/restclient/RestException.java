package com.rv.restclient;

/**
 * A request that failed: the HTTP status, or the error code the server answered with, and its
 * message. A request that never got an answer carries 0.
 */
public class RestException extends Exception {

	private final int httpStatusCode;

	public RestException(int httpStatusCode, String message) {
		super(message);
		this.httpStatusCode = httpStatusCode;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}
}
