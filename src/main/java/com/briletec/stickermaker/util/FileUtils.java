package com.briletec.stickermaker.util;

import android.content.Context;

import java.io.File;
import java.security.SecureRandom;

/**
 * Pack folder location, random file and pack ids, and folder removal.
 */
public class FileUtils {
    private static final String ID_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A 20 character id of lowercase letters and digits. */
    public static String generateRandomIdentifier() {
        StringBuilder sb = new StringBuilder(20);
        for (int i = 0; i < 20; i++) {
            sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }

    /** The folder holding one folder per pack, ending with "/" so the pack id can be appended. */
    public static String stickerSaveLocation(Context context) {
        return context.getFilesDir().getPath() + "/stickers/";
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteTheStickerFolderRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTheStickerFolderRecursively(child);
            }
        }
        file.delete();
    }
}
