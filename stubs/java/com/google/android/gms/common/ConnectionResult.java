/* Stand-in for Google Play services (com.google.android.gms.common), which runs only beside the
 * Play services app: the members this app calls. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** No error here can be resolved by an activity of Play services. */
    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution for error " + errorCode);
    }
}
