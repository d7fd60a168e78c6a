// Replacement of xUtils' HttpException: a failed request (bad reply or no connection).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
