package com.torrara.arma;

/**
 * 打包配置类
 */
public final class BuildConfig
{
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.torrara.arma";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "10.02.07.51";
    public static final int VERSION_CODE = 10020751;
}
