/*
 * IOException for an error reported inside a response body; it carries the server's numeric code
 * and message, and toString shows both.
 */
package com.telnonex.reminder;

import java.io.IOException;

public final class ServerException extends IOException {

	private final int code;

	public ServerException(int code, String message) {
		super(message);
		this.code = code;
	}

	@Override
	public String toString() {
		return "ServerException: code " + code + ": " + getMessage();
	}

	public int getCode() {
		return code;
	}

}
