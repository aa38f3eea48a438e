package com.bralefen;

public final class BuildConfig {
  public static final boolean DIFF_SERVER = false;
  public static final boolean OLD_API = false;
  public static final boolean PRINT_LOG = true;
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bralefen";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "smDisableLoginForceFullScreenDisableCtaDisablePreviewN";
  public static final int VERSION_CODE = 7041039;
  public static final String VERSION_NAME = "7.0.4.1039";
  public static final String FLAVOR_sm = "smDisable";
  public static final String FLAVOR_login = "loginForceFullScreenDisable";
  public static final String FLAVOR_cta = "ctaDisable";
  public static final String FLAVOR_preview = "previewN";
  public static final boolean AD = false;
  public static final boolean CLOUD = true;
  public static final boolean PLAY = true;
  public static final boolean AD_NEW = false;
  public static final boolean HUAWEI_PUSH = false;
  public static final String ACTION_HUAWEI_PUSH_JUMP = "action.com.bralefen.HUAWEI_PUSH_JUMP";
  public static final boolean PUSH_ENABLED = true;
  public static final boolean PUSH_DEBUG = false;
  public static final boolean STAT_ENABLED = true;
  public static final boolean STAT_DEBUG = false;
  public static final String SN = "";
  public static final String MESSAGE_TYPE = "MESSAGE";
  public static final boolean VIDEO_ENABLED = true;
  public static final boolean LINK_ENABLED = true;
  public static final boolean TEST_ENABLED = false;
  public static final String CHANNEL_ALL = "all";
}
