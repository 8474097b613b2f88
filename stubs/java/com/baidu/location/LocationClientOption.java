package com.baidu.location;

/** Stand-in for the Baidu location SDK's options; the stand-in client needs none of them. */
public class LocationClientOption {

	public void setOpenGps(boolean open) {
	}

	public void setAddrType(String type) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int span) {
	}

	public void SetIgnoreCacheException(boolean ignore) {
	}

	public void setIsNeedAddress(boolean need) {
	}
}
