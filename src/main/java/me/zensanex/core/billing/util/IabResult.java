/*
 * Wraps a billing response code and message; a code of 0 counts as success, and any other value as
 * failure.
 */
package me.zensanex.core.billing.util;

public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int r, String m) {
        mResponse = r;
        // Null, empty or whitespace-only messages fall back to the description IabHelper supplies
        // for the code.
        if (m == null || m.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(r); // use canned message if
                                                     // available
        } else {
            mMessage = m;
        }
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
