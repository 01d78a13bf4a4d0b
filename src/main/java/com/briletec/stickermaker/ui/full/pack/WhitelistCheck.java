/*
 * Tells whether a pack has been added by asking the whitelist providers of WhatsApp and WhatsApp
 * Business. isWhitelisted first finds which of the two packages are installed and enabled, then
 * queries only those. isWhitelistedFromProvider builds a content URI from the package name and
 * reads the result column of the first row. The detail screen calls this on every resume.
 */
package com.briletec.stickermaker.ui.full.pack;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks WhatsApp (and WhatsApp Business) through their whitelist provider whether a pack of this
 * app has already been added.
 */
public class WhitelistCheck {

    /**
     * Sent as the authority parameter, so the provider knows whose pack the identifier belongs to.
     */
    private static final String STICKER_APP_AUTHORITY = "com.briletec.stickermaker.stickercontentprovider";
    private static final String CONSUMER_WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    private static final String SMB_WHATSAPP_PACKAGE_NAME = "com.whatsapp.w4b";
    /**
     * Appended to a package name to form the provider authority, e.g. "com.whatsapp" gives
     * "com.whatsapp.provider.sticker_whitelist_check".
     */
    private static final String CONTENT_PROVIDER = ".provider.sticker_whitelist_check";
    private static final String QUERY_PATH = "is_whitelisted";
    private static final String AUTHORITY_QUERY_PARAM = "authority";
    private static final String IDENTIFIER_QUERY_PARAM = "identifier";
    private static final String QUERY_RESULT_COLUMN_NAME = "result";

    /**
     * True when at least one of the two apps is installed and every installed one answers 1 for
     * this pack; false when neither is installed.
     */
    public static boolean isWhitelisted(Context context, String identifier) {
        PackageManager packageManager = context.getPackageManager();
        boolean consumerInstalled = isPackageInstalled(CONSUMER_WHATSAPP_PACKAGE_NAME, packageManager);
        boolean smbInstalled = isPackageInstalled(SMB_WHATSAPP_PACKAGE_NAME, packageManager);
        if (!consumerInstalled && !smbInstalled) {
            return false;
        }
        // With only the consumer app installed and answering 1, this is (false || true) && (true
        // || …) = true. With both installed and the business app answering 0, it is false.
        // Short-circuiting means an app that is not installed is never queried.
        return (!consumerInstalled || isWhitelistedFromProvider(context, identifier, CONSUMER_WHATSAPP_PACKAGE_NAME))
                && (!smbInstalled || isWhitelistedFromProvider(context, identifier, SMB_WHATSAPP_PACKAGE_NAME));
    }

    private static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // A disabled app counts as not installed; an absent one throws NameNotFoundException.
            return packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A missing provider or an empty answer counts as not added. */
    private static boolean isWhitelistedFromProvider(Context context, String identifier, String whatsappPackageName) {
        Uri queryUri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(whatsappPackageName + CONTENT_PROVIDER)
                .appendPath(QUERY_PATH)
                .appendQueryParameter(AUTHORITY_QUERY_PARAM, STICKER_APP_AUTHORITY)
                .appendQueryParameter(IDENTIFIER_QUERY_PARAM, identifier)
                .build();
        // try-with-resources closes the cursor and skips the close when the query returns null, as
        // it does when the provider is missing.
        try (Cursor cursor = context.getContentResolver().query(queryUri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Any value but 1 counts as not added; a missing result column makes
                // getColumnIndexOrThrow throw, and that is not caught here.
                return cursor.getInt(cursor.getColumnIndexOrThrow(QUERY_RESULT_COLUMN_NAME)) == 1;
            }
        }
        return false;
    }
}
