package com.briletec.stickermaker;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.briletec.stickermaker";
    public static final String BUILD_TYPE = "release";
    public static final String CONTENT_PROVIDER_AUTHORITY = "com.briletec.stickermaker.stickercontentprovider";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.0.3";
}
