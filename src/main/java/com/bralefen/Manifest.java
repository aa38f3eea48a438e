/*
 * Holds the name of the app's permission for processing push messages.
 */
package com.bralefen;

public final class Manifest {
  public static final class permission {
    public static final String PROCESS_PUSH_MSG = "com.bralefen.permission.PROCESS_PUSH_MSG";
  }
}
