// Plain stand-in for Baidu's map image (the stand-in map draws nothing).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	public void recycle() {
	}
}
