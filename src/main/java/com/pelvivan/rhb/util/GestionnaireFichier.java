/*
 * Static helpers for files on disk and in the app's assets. They check whether a path exists, put
 * a .nomedia marker in a folder, and decode an image from a path or from an asset into a bitmap.
 * Both image readers turn an image that cannot be decoded into ExternalStorageReaderException, so
 * callers handle one checked failure instead of testing for null.
 */
package com.pelvivan.rhb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvivan.rhb.exception.ExternalStorageReaderException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gestionnaire des fichiers : images du stockage externe et des assets.
 */
public class GestionnaireFichier {

    /**
     * True for a directory as well as for a regular file, since File.exists does not tell them
     * apart.
     */
    public static boolean fileExist(String path) {
        return new File(path).exists();
    }

    /**
     * Adds an empty .nomedia file to the folder, so the gallery does not list its images.
     */
    public static void addAntiScanFile(String folder) {
        // createNewFile returns false and leaves an existing file as it is, so a second call on
        // the same folder changes nothing. An I/O failure is only printed and is not passed on.
        try {
            new File(folder, ".nomedia").createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap readBitmapFile(String path) throws ExternalStorageReaderException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // BitmapFactory returns null instead of throwing when the file is missing or cannot be
        // decoded, and that case becomes the checked exception.
        if (bitmap == null) {
            throw new ExternalStorageReaderException();
        }
        return bitmap;
    }

    public static Bitmap readBitmapFileFromAssets(Context context, String path) throws ExternalStorageReaderException {
        try {
            InputStream in = context.getAssets().open(path);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new ExternalStorageReaderException();
                }
                return bitmap;
            } finally {
                // The stream is closed whether decoding succeeded or threw.
                in.close();
            }
        } catch (IOException e) {
            // A failure to open or close the asset is reported with the same exception as an image
            // that cannot be decoded.
            throw new ExternalStorageReaderException();
        }
    }
}
