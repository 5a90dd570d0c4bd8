/* Stand-in for Google Play services (com.google.android.gms.common.api): a failed call. */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final Status status;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + status.getStatusMessage());
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
