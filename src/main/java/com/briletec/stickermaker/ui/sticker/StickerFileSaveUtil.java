/*
 * Loads sticker images with Glide and writes them as files in a per-pack folder under
 * FileUtils.stickerSaveLocation. Each save resolves the folder through getStickerPath, which
 * creates it when missing, and names the file with a random identifier. The bitmap is then fetched
 * by blocking on Glide's future, compressed through ImageUtils and written out. Pack stickers are
 * written as WEBP; tray images are first cropped to a centered square and written as PNG. Failures
 * are reported by returning null or false, or by clearing a sticker's saved fields, rather than by
 * throwing.
 */
package com.briletec.stickermaker.ui.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.briletec.stickermaker.ui.custom.pack.ListSaveStateObj;
import com.briletec.stickermaker.ui.sticker.model.SavedStickerReturnData;
import com.briletec.stickermaker.ui.sticker.model.Sticker;
import com.briletec.stickermaker.util.FileUtils;
import com.briletec.stickermaker.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class StickerFileSaveUtil {
    /**
     * Blocks on the Glide future, so it must not run on the main thread. Null is returned when the
     * load or the write fails and no file is there.
     */
    public static String saveStickerPackTrayImgFileLocally(String packId, Sticker sticker, Context context) {
        String stickerPackDir = getStickerPath(packId, context);
        // A new random name on each call means a repeated save writes a second file instead of
        // overwriting.
        String fileName = FileUtils.generateRandomIdentifier() + ".png";
        String filePath = Uri.parse(stickerPackDir + "/" + fileName).getPath();
        // Already converted stickers load from their saved local file; the others load from the
        // original source URI.
        String uriPath = sticker.isImgConverted() ? sticker.getSavedFileUrl() : sticker.getActualFileUri();
        FutureTarget<Bitmap> futureTarget =
                Glide.with(context)
                        .asBitmap()
                        .load(uriPath)
                        .submit();
        Bitmap bitmapToSave = null;
        try {
            bitmapToSave = futureTarget.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that get() cleared, so the calling thread can still see
            // it.
            Thread.currentThread().interrupt();
        }
        if (bitmapToSave != null) {
            Bitmap cropBit = cropTrayBitmap(bitmapToSave);
            createAndSaveTrayImgFile(filePath, cropBit, context);
        }

        // Success is judged by whether the file exists, not by the write result; the return is the
        // bare name, not the full path.
        return new File(filePath).isFile() ? fileName : null;
    }


    /**
     * Cuts a centered square whose side is the shorter edge. Example: 300x200 gives x = 150 - 100
     * = 50, y = 0, size 200; 200x300 gives x = 0, y = 50, size 200; a square image takes the first
     * branch with x = 0.
     */
    public static Bitmap cropTrayBitmap(Bitmap orgBitmap) {
        Bitmap newBit;
        if (orgBitmap.getWidth() >= orgBitmap.getHeight()) {

            newBit = Bitmap.createBitmap(
                    orgBitmap,
                    orgBitmap.getWidth() / 2 - orgBitmap.getHeight() / 2,
                    0,
                    orgBitmap.getHeight(),
                    orgBitmap.getHeight()
            );

        } else {

            newBit = Bitmap.createBitmap(
                    orgBitmap,
                    0,
                    orgBitmap.getHeight() / 2 - orgBitmap.getWidth() / 2,
                    orgBitmap.getWidth(),
                    orgBitmap.getWidth()
            );
        }
        return newBit;
    }

    /**
     * An IOException is only printed; callers find out about failure by checking for the file.
     */
    private static void createAndSaveTrayImgFile(String outputPath, Bitmap bitmapToSave, Context context) {
        try {
            byte[] imageBytes;
            File file = new File(outputPath);
            imageBytes = ImageUtils.compressImageToBytes(bitmapToSave, 80, 96, 96, context, Bitmap.CompressFormat.PNG, false);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(imageBytes);
                fos.flush();
            }
            System.out.println("saving bitmaps.........................");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts only stickers not yet marked as converted and updates the given list in place,
     * returning that same list. postValue is used because this runs off the main thread, and the
     * progress text is the 1-based position, so the first sticker posts "1".
     */
    public static List<Sticker> saveStickerPackFilesLocally(String packId, List<Sticker> stickers, Context context, MutableLiveData<ListSaveStateObj> listSaveStateNotifier) {
        String stickerPackDir = getStickerPath(packId, context);
        for (int i = 0; i < stickers.size(); i++) {
            if (!stickers.get(i).isImgConverted()) {
                if (listSaveStateNotifier != null) {
                    listSaveStateNotifier.postValue(new ListSaveStateObj(false, String.valueOf(i + 1)));
                }
                Sticker sticker = stickers.get(i);
                String fileName = FileUtils.generateRandomIdentifier() + ".webp";
                String filePath = Uri.parse(stickerPackDir + "/" + fileName).getPath();
                // Name, path and flag are set before the image is loaded, and taken back when
                // no file is written, so the next save tries again.
                sticker.setImageFileName(fileName);
                sticker.setSavedFileUrl(filePath);
                sticker.setImgConverted(true);
                Uri imgUri = Uri.parse(sticker.getActualFileUri());

                FutureTarget<Bitmap> futureTarget =
                        Glide.with(context)
                                .asBitmap()
                                .load(imgUri)
                                .submit();
                Bitmap bitmapToSave = null;
                try {
                    bitmapToSave = futureTarget.get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Thanks to short-circuiting, the write is only attempted when the bitmap loaded.
                if (bitmapToSave == null || !createAndSaveImgFile(filePath, bitmapToSave, context)) {
                    sticker.setImageFileName(null);
                    sticker.setSavedFileUrl(null);
                    sticker.setImgConverted(false);
                }
            }

        }
        return stickers;
    }

    /**
     * Returns both the bare file name and the full path of the written WEBP, or null when it could
     * not be written.
     */
    public static SavedStickerReturnData saveSingleEditedStickerFile(String packId, Bitmap stickerEditedBitmap, Context context) {
        String stickerPackDir = getStickerPath(packId, context);
        String fileName = FileUtils.generateRandomIdentifier() + ".webp";
        String filePath = Uri.parse(stickerPackDir + "/" + fileName).getPath();

        return createAndSaveImgFile(filePath, stickerEditedBitmap, context)
                ? new SavedStickerReturnData(fileName, filePath) : null;
    }

    /**
     * The pack id is appended with no separator, so stickerSaveLocation must already end with one
     * for the folder to be a subfolder. A failed mkdirs is only printed and shows up later as an
     * IOException when the file is written.
     */
    private static String getStickerPath(String packId, Context context) {
        String filesPath = FileUtils.stickerSaveLocation(context) + packId;
        File folder = new File(filesPath);
        if (!folder.exists()) {
            boolean b = folder.mkdirs();
            System.out.println("folder don't exists..........................." + b);
        } else {
            System.out.println("folder exists...........................");
        }
        return filesPath;
    }

    /**
     * Returns false when the file could not be written.
     */
    public static boolean createAndSaveImgFile(String outputPath, Bitmap bitmapToSave, Context context) {
        try {
            byte[] imageBytes;
            File file = new File(outputPath);

            // The WEBP format chosen here is the one every pack sticker file is written in.
            imageBytes = ImageUtils.compressImageToBytes(bitmapToSave, 70, 512, 512, context, Bitmap.CompressFormat.WEBP, true);

            // try-with-resources closes the stream even when write throws, and that exception then
            // reaches the catch below.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(imageBytes);
                fos.flush();
            }

            System.out.println("saving bitmaps.........................");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
