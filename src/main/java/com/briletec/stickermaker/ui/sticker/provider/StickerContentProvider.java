/*
 * Serves the packs stored in Realm and accepts new ones; delete and update always throw. query
 * maps the URI to a match code, loads detached pack copies through findPacks and fills a
 * MatrixCursor with one row per pack or one row per sticker. openAssetFile maps a stickers_asset
 * URI of pack id and file name onto that file in the pack's folder. insert parses a pack from
 * JSON, writes it in a Realm transaction, then notifies the metadata URI. Realm is initialised in
 * onCreate, before any of these run.
 */
package com.briletec.stickermaker.ui.sticker.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briletec.stickermaker.BuildConfig;
import com.briletec.stickermaker.ui.sticker.model.Sticker;
import com.briletec.stickermaker.ui.sticker.model.StickerPack;
import com.briletec.stickermaker.util.FileUtils;
import com.google.gson.Gson;

import io.realm.Realm;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Hands the stored packs to WhatsApp: pack metadata, a pack's sticker list and the image files of
 * its folder. Saving a pack inserts it here as JSON under "stickerPack".
 */
public class StickerContentProvider extends ContentProvider {
    public static final String AUTHORITY = BuildConfig.CONTENT_PROVIDER_AUTHORITY;
    /**
     * The metadata list URI: insert accepts only this URI, notifies it after writing, and returns
     * it with the new pack id appended.
     */
    public static final Uri AUTHORITY_URI = new Uri.Builder().scheme("content").authority(AUTHORITY)
            .appendPath("metadata").build();

    private static final int METADATA = 1;
    private static final int METADATA_SINGLE_PACK = 2;
    private static final int STICKERS = 3;
    private static final int STICKERS_ASSET = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each * matches exactly one path segment, so metadata/<id> selects one pack and
        // stickers_asset needs exactly a pack id and a file name. Deeper or shorter paths give
        // NO_MATCH.
        MATCHER.addURI(AUTHORITY, "metadata", METADATA);
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE_PACK);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
        MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", STICKERS_ASSET);
    }

    /**
     * The order must match the Object[] built per row in query: 13 columns. The two store links
     * are always empty and animated_sticker_pack is always 0.
     */
    private static final String[] PACK_COLUMNS = {"sticker_pack_identifier", "sticker_pack_name",
            "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link",
            "sticker_pack_publisher_email", "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
            "sticker_pack_license_agreement_website", "image_data_version", "whatsapp_will_not_cache_stickers",
            "animated_sticker_pack"};
    private static final String[] STICKER_COLUMNS = {"sticker_file_name", "sticker_emoji"};

    @Override
    public boolean onCreate() {
        // Providers start before the Application, so storage is opened here as well.
        Realm.init(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == METADATA || match == METADATA_SINGLE_PACK) {
            MatrixCursor cursor = new MatrixCursor(PACK_COLUMNS);
            // A null id asks findPacks for every pack; an unknown id gives an empty cursor rather
            // than an error.
            String id = match == METADATA_SINGLE_PACK ? uri.getLastPathSegment() : null;
            for (StickerPack pack : findPacks(id)) {
                cursor.addRow(new Object[]{pack.getIdentifier(), pack.getName(), pack.getPublisher(),
                        pack.getTrayImageFile(), "", "", pack.getPublisherEmail(), pack.getPublisherWebsite(),
                        pack.getPrivacyPolicyWebsite(), pack.getLicenseAgreementWebsite(),
                        pack.getImageDataVersion(), pack.isAvoidCache() ? 1 : 0, 0});
            }
            // Registers the cursor for change notifications on the queried URI.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        } else if (match == STICKERS) {
            MatrixCursor cursor = new MatrixCursor(STICKER_COLUMNS);
            for (StickerPack pack : findPacks(uri.getLastPathSegment())) {
                if (pack.getStickers() == null) continue;
                for (Sticker sticker : pack.getStickers()) {
                    // Emojis are joined with commas, so ["a","b"] becomes "a,b". Both a null list
                    // and an empty list give "".
                    cursor.addRow(new Object[]{sticker.getImageFileName(),
                            sticker.getEmojis() == null ? "" : TextUtils.join(",", sticker.getEmojis())});
                }
            }
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }
        // Any URI outside the four match codes, including stickers_asset, is rejected here.
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (MATCHER.match(uri) != STICKERS_ASSET) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        // Segment 0 is stickers_asset, so 1 is the pack id and 2 is the file name; the match check
        // above guarantees exactly three segments.
        String id = segments.get(1);
        String fileName = segments.get(2);
        // The file name must equal its own last path part, and the id may hold no slash and may
        // not start with a dot, as in "..". The opened file is then a direct child of a folder
        // named after the id.
        if (!fileName.equals(new File(fileName).getName()) || id.contains("/") || id.startsWith(".")) {
            throw new FileNotFoundException("Bad file name: " + uri);
        }
        // stickerSaveLocation ends with "/", so the id is appended as a folder name, e.g. "<files
        // dir>/stickers/" plus "abc" gives the folder "<files dir>/stickers/abc".
        File file = new File(FileUtils.stickerSaveLocation(getContext()) + id, fileName);
        // Opened read-only whatever mode asks for; a missing file makes open throw
        // FileNotFoundException.
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        // Offset 0 and an unknown length hand over the whole file.
        return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case METADATA_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case STICKERS_ASSET:
                // Only a name ending in ".png" is reported as image/png; every other name is
                // reported as image/webp.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /** Stores the pack sent as JSON under "stickerPack", replacing a stored pack with its identifier. */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        if (MATCHER.match(uri) != METADATA || values == null || !values.containsKey("stickerPack")) {
            throw new IllegalArgumentException("Unsupported insert: " + uri);
        }
        // Gson fills the fields by their Java names, so the JSON keys must match them; the result
        // is an unmanaged object.
        final StickerPack pack = new Gson().fromJson(values.getAsString("stickerPack"), StickerPack.class);
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Overwrites the stored pack with the same identifier, sticker list included,
                    // rather than merging the two.
                    realm.insertOrUpdate(pack);
                }
            });
        } finally {
            // Closing in finally releases the Realm instance even if the transaction throws;
            // executeTransaction cancels the write on an exception.
            realm.close();
        }
        // Sent only after the write has committed, so observers that query again see the new pack.
        getContext().getContentResolver().notifyChange(AUTHORITY_URI, null);
        return Uri.withAppendedPath(AUTHORITY_URI, pack.getIdentifier());
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    /** Detached copies of every stored pack, or of the one with the given identifier. */
    private List<StickerPack> findPacks(@Nullable String identifier) {
        Realm realm = Realm.getDefaultInstance();
        try {
            if (identifier == null) {
                // copyFromRealm detaches the results so they stay readable after the Realm is
                // closed in the finally block.
                return realm.copyFromRealm(realm.where(StickerPack.class).findAll());
            }
            return realm.copyFromRealm(realm.where(StickerPack.class).equalTo("identifier", identifier).findAll());
        } finally {
            realm.close();
        }
    }
}
