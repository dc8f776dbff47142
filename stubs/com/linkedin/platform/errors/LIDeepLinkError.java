// Stand-in for the LinkedIn Mobile SDK LIDeepLinkError.
package com.linkedin.platform.errors;

public class LIDeepLinkError extends Exception {
    public LIDeepLinkError(String message) { super(message); }
}
