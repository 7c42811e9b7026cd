/*
 * Holds the full name of the package's C2D_MESSAGE permission as a string constant.
 */
package com.zalbezo.dd.en;

public final class Manifest
{

  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.zalbezo.dd.en.permission.C2D_MESSAGE";
  }
}
