// Stand-in for the LinkedIn Mobile SDK LIApiError.
package com.linkedin.platform.errors;

public class LIApiError extends Exception {
    public LIApiError(String message) { super(message); }
}
