// Plain stand-in for Baidu's location options; the stand-in client gives one last known fix, so the options are not kept.
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int span) {
	}

	public void setAddrType(String type) {
	}
}
