/* Stand-in for Google Play services (com.google.android.gms.common.api): the result of a call,
 * which this app never waits for. */
package com.google.android.gms.common.api;

public abstract class PendingResult<R> {
}
