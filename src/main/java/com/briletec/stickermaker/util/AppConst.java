package com.briletec.stickermaker.util;

/**
 * Button actions of the sticker grid, request codes and intent extra keys shared by the screens.
 */
public class AppConst {
    public static final int BTN_ACTION_EDIT = 1;
    public static final int BTN_ACTION_DELETE = 2;

    public static final int REQUEST_IMAGE_EDIT = 2001;

    public static final String STICKER_URI = "sticker_uri";
    public static final String STICKER_PACK_IDENTIFIER = "sticker_pack_identifier";
    public static final String STICKER_NAME = "sticker_name";
    public static final String STICKER_SAVED_LOCATION = "sticker_saved_location";
}
