// Plain stand-in for Getui's push constants: the "action" extra of the push broadcast.
package com.igexin.sdk;

public class PushConsts {
	public static final int GET_MSG_DATA = 10001;
	public static final int GET_CLIENTID = 10002;
}
