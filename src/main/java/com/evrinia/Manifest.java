/*
 * Exposes one custom permission name as a static compile-time string constant.
 */
package com.evrinia;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.evrinia.rsna.radiographics.permission.C2D_MESSAGE";
  }
}
