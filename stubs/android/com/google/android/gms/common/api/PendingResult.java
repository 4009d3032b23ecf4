// Stand-in for Google Play services' PendingResult (Play services do not run here): no result ever arrives.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    public void setResultCallback(ResultCallback<? super R> callback) {
    }
}
