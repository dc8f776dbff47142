// Stand-in for the LinkedIn Mobile SDK Scope.
package com.linkedin.platform.utils;

public class Scope {
    public static final String R_BASICPROFILE = "r_basicprofile";
    public static final String W_SHARE = "w_share";

    public static Scope build(String... permissions) { return new Scope(); }
}
