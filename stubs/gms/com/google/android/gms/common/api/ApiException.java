// Stand-in for Google Play services' ApiException (play-services-basement needs support-v4, whose
// fragment part is not served).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
