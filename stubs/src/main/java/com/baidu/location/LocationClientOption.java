/*
 * Stand-in for the Baidu location SDK's client options (see LocationClient). The coordinate type
 * and scan span change nothing: the stand-in hands on Android's own fix once.
 */
package com.baidu.location;

public class LocationClientOption {
    private boolean openGps;
    private String addrType;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public String getAddrType() {
        return addrType;
    }
}
