// Replacement of xUtils' ResponseInfo: the body of a successful reply.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
