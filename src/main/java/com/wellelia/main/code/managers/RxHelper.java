/*
 * Wraps two blocking file jobs in RxJava Singles: deleting cached pictures by name and shrinking
 * an oversized image in place. The work runs when the Single is subscribed, on whatever thread the
 * subscriber arranges, and caught exceptions are logged through FileLogManager.
 */
package com.wellelia.main.code.managers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.wellelia.main.MainApp;

import io.reactivex.Single;

import java.io.File;
import java.io.FileOutputStream;

public class RxHelper {

    /**
     * Deletes each file directly inside the app's external Pictures directory whose name contains
     * the given text; subfolders are not walked. Emits true when there was nothing to do or the
     * loop finished, and false only when an exception was thrown; the result of each delete is not
     * checked.
     */
    public static Single<Boolean> getClearImagesCache(String name) {
        return Single.create(emitter -> {

            try {
                File imagesDirectory = MainApp.applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

                if (imagesDirectory == null || !imagesDirectory.exists() || imagesDirectory.isFile() ||
                        imagesDirectory.listFiles() == null || imagesDirectory.listFiles().length <= 0) {
                    emitter.onSuccess(true);
                    return;
                }

                File[] files = imagesDirectory.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i] == null || !files[i].exists()) {
                        continue;
                    }
                    if (files[i].getName().contains(name)) {
                        files[i].delete();
                    }
                }

                emitter.onSuccess(true);
            } catch (Exception exc) {
                FileLogManager.e(exc);
                emitter.onSuccess(false);
            }

        });
    }

    public static Single<File> getResizeFileImage(File imageFile, int maxSize, int compressSize) {
        return Single.create(emitter -> {

            if (imageFile == null) {
                // A null file is passed straight to onSuccess and nothing else runs.
                emitter.onSuccess(null);
                return;
            }

            // Integer division truncates to whole mebibytes. With maxSize 5, a 5.9 MiB file gives
            // 5, which is not under 5, so it is recompressed; a 4.9 MiB file gives 4 and is
            // returned untouched.
            if ((imageFile.length() / 1024 / 1024) < maxSize) {
                emitter.onSuccess(imageFile);
            } else {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the dimensions and allocates no pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                    int imageHeight = options.outHeight;
                    int imageWidth = options.outWidth;
                    int size = 1;
                    // At 3980 px or more on either side, the bitmap is decoded at half width and
                    // half height, so 4000x3000 becomes 2000x1500, a quarter of the pixels.
                    if (imageWidth >= 3980 || imageHeight >= 3980) {
                        size = 2;
                    }
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = size;
                    Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                    if (bitmap == null) {
                        throw new IllegalStateException("Image could not be decoded");
                    }
                    // Overwrites the original file with the JPEG, so the emitted File is the same
                    // object now holding smaller data; compressSize is the JPEG quality, from 0 to
                    // 100.
                    FileOutputStream out = new FileOutputStream(imageFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, compressSize, out);
                    out.flush();
                    out.close();
                    bitmap.recycle();
                } catch (Exception exc) {
                    FileLogManager.e(exc);
                    emitter.onError(new Throwable("ResizeFileImage error"));
                    return;
                }

                emitter.onSuccess(imageFile);
            }

        });
    }

}
