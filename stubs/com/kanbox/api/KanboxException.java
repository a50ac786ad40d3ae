// Stand-in for the Kanbox cloud SDK (not served by any registry): a failed request and its status code.
package com.kanbox.api;

public class KanboxException extends Exception {
	private final int mStatusCode;

	public KanboxException(String message, int statusCode) {
		super(message);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
