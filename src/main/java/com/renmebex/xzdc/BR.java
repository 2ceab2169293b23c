/*
 * Assigns integer ids to data-binding variable names, zero meaning all.
 */
package com.renmebex.xzdc;

public class BR {
  public static final int _all = 0;

  public static final int position = 1;

  public static final int viewModel = 2;
}
