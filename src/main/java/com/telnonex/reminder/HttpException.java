/*
 * IOException carrying an HTTP status code, thrown by the session request when the reply status is
 * not OK.
 */
package com.telnonex.reminder;

import java.io.IOException;

public final class HttpException extends IOException {

	private final int statusCode;

	public HttpException(int statusCode) {
		super("Http Error " + statusCode + " returned");
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

}
