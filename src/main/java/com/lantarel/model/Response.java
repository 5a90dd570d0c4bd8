package com.lantarel.model;

import com.lantarel.constant.Constant;
import com.rv.restclient.RestException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Carries either a result stored through setAPIResponse or an error built from a Throwable.
 */
public class Response<T, S> {
	private Object apiResponse = null;
	private String errorMsg;
	private int errorCode;
	private Exception exception;
	private int httpStatusCode;
	private S requestParam[];

	public Response() {

	}

	/**
	 * Also prints the stack trace as a side effect of building the message.
	 */
	public Response(Throwable e) {
		this.exception = (Exception) e;
		generateErrorMessage(e);
	}

	/**
	 * Network failures get the network code, and errors the server or the service answered with
	 * their own code; any other error leaves errorCode at 0.
	 */
	private void generateErrorMessage(Throwable e) {
		this.errorMsg = e.getMessage();
		e.printStackTrace();
		boolean isNet = false;
		if (e instanceof RestException) {
			isNet = true;
		} else if (e instanceof IOException) {

			isNet = true;
		} else if (e instanceof SocketTimeoutException) {

			isNet = true;
		} else if (e instanceof UnknownHostException) {

			isNet = true;
		}

		if (isNet) {
			this.errorCode = Constant.ERROR_NO_NETWORK;
		}

		// Only a RestException carries an HTTP status; for other errors httpStatusCode stays 0.
		// Its code, the server's or the service's error, is also the error code the screens test;
		// a request that got no answer (0) stays a network error.
		if (isNet && e instanceof RestException) {
			RestException re = (RestException) e;
			httpStatusCode = re.getHttpStatusCode();
			if (httpStatusCode != 0) {
				this.errorCode = httpStatusCode;
			}
		}
	}

	public Exception getException() {
		return exception;
	}

	public String getErrorMessage() {
		return errorMsg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	public Object getApiResponse() {
		return apiResponse;
	}

	public S[] getRequestParam() {
		return requestParam;
	}

	public void setRequestParam(S[] requestParam) {
		this.requestParam = requestParam;
	}

	public void setAPIResponse(Object result) {
		apiResponse = result;
	}
}
