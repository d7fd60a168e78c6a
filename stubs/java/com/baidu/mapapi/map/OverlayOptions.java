// Plain stand-in for Baidu's overlay description.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay create();
}
