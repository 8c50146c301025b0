// Stand-in for AMap Location SDK's AMapLocException: the error of a fix, 0 when it succeeded.
package com.amap.api.location.core;

public class AMapLocException {
    private final int errorCode;

    public AMapLocException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
