// Stand-in for the IronSource LevelPlay ad service (not rebuilt here): an error code and message, which GuruActivity logs.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final int mCode;
    private final String mMessage;

    public IronSourceError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() { return "errorCode:" + mCode + ", errorMessage:" + mMessage; }
}
