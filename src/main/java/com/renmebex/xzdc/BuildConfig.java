package com.renmebex.xzdc;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.renmebex.xzdc";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 42;

  public static final String VERSION_NAME = "2.8.3";

  public static final String XZDC_KEY = "QXBwcmVjaWF0aW9uRWR1Y2F0aW9u";

  public static final String XZDC_ID = "WGluZ1poaURldmVsb3BtZW50Q2VudHJl";

  public static final String GKASH_ID = "YOUR_GKASH_ID";

  public static final String GKASH_KEY = "YOUR_GKASH_KEY";

  public static final String SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID";

  public static final String APP_ID = "YOUR_APP_ID";

  public static final String APP_SEC = "YOUR_APP_SECRET";

  public static final String MCH_ID = "YOUR_MCH_ID";
}
