package com.briletec.stickermaker.ui.sticker.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;


import com.briletec.stickermaker.ui.sticker.StickerPackLoader;
import com.briletec.stickermaker.ui.sticker.model.StickerPack;
import com.briletec.stickermaker.util.FileUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StickerContentProviderTest {
    private static final String BASE = "content://com.briletec.stickermaker.stickercontentprovider/";

    @Test
    public void insertedPackIsServedToWhatsApp() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ContentResolver resolver = ctx.getContentResolver();
        StickerPack pack = com.briletec.stickermaker.repo.PackStorageTest.pack("p1", 3);
        ContentValues values = new ContentValues();
        values.put("stickerPack", new Gson().toJson(pack));
        resolver.insert(StickerContentProvider.AUTHORITY_URI, values);
        pack.setName("Renamed");
        values.put("stickerPack", new Gson().toJson(pack));
        resolver.insert(StickerContentProvider.AUTHORITY_URI, values); // same identifier: replaced

        try (Cursor c = resolver.query(Uri.parse(BASE + "metadata"), null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("p1", c.getString(c.getColumnIndexOrThrow("sticker_pack_identifier")));
            assertEquals("Renamed", c.getString(c.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("tray.png", c.getString(c.getColumnIndexOrThrow("sticker_pack_icon")));
            assertEquals("3", c.getString(c.getColumnIndexOrThrow("image_data_version")));
        }
        try (Cursor c = resolver.query(Uri.parse(BASE + "metadata/nope"), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        ArrayList<String> names = new ArrayList<>();
        try (Cursor c = resolver.query(Uri.parse(BASE + "stickers/p1"), null, null, null, null)) {
            while (c.moveToNext()) names.add(c.getString(c.getColumnIndexOrThrow("sticker_file_name")));
        }
        assertEquals(Arrays.asList("s0.webp", "s1.webp", "s2.webp"), names);

        File dir = new File(FileUtils.stickerSaveLocation(ctx) + "p1");
        assertTrue(dir.mkdirs());
        byte[] bytes = {1, 2, 3, 4};
        try (FileOutputStream out = new FileOutputStream(new File(dir, "tray.png"))) {
            out.write(bytes);
        }
        Uri asset = StickerPackLoader.getStickerAssetUri("p1", "tray.png");
        assertEquals("image/png", resolver.getType(asset));
        // left open: closing a descriptor needs --add-opens java.base/java.io on Java 17
        InputStream in = resolver.openAssetFileDescriptor(asset, "r").createInputStream();
        byte[] read = new byte[8];
        assertEquals(4, in.read(read));
        assertArrayEquals(bytes, Arrays.copyOf(read, 4));
        try {
            resolver.openAssetFileDescriptor(StickerPackLoader.getStickerAssetUri("p1", "none.webp"), "r");
            fail();
        } catch (FileNotFoundException expected) {
        }
    }
}
