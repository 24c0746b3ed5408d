package com.garterel.intrachat.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Picture files under "IntraChat/..." on external storage.
 */
public class ImageFileManager {

    // Longest side of a compressed picture, in pixels
    private static final int MAX_SIZE = 512;

    /**
     * Makes the folder at that path on external storage if it is missing, and returns it.
     */
    public File makeDir(Context context, String path) {
        // The path is relative to external storage; the folder is returned whether or not mkdirs
        // succeeded.
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        dir.mkdirs();
        return dir;
    }

    /**
     * Scales the image at path down to MAX_SIZE pixels a side at most and writes it to outPath as
     * PNG; returns outPath.
     */
    public String compressImage(Context context, String path, String outPath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the width and height, not the pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int scale = 1;
            // The scale is a power of two. For example, 3000x2000 goes 1, 2, 4, 8, because 3000/8
            // = 375 ≤ 512; the result is about 375x250.
            while (Math.max(options.outWidth, options.outHeight) / scale > MAX_SIZE) {
                scale *= 2;
            }
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            FileOutputStream out = new FileOutputStream(outPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // outPath is returned even when reading or writing failed.
        return outPath;
    }

    public String getFilenameUser(Context context) {
        return new File(makeDir(context, "IntraChat/My Profile Picture"), "MyProfilePicFinal.png").getAbsolutePath();
    }

    public String getFilenameGroup(Context context) {
        // Same file name as the user picture, but in the folder that holds other users' and
        // groups' pictures.
        return new File(makeDir(context, "IntraChat/User Profile Picture"), "MyProfilePicFinal.png").getAbsolutePath();
    }

    public void deleteFile(Context context, String path) {
        // The path is relative to external storage, as in makeDir.
        new File(Environment.getExternalStorageDirectory(), path).delete();
    }

    /**
     * The picture at path, or null when it can't be decoded.
     */
    public Bitmap setProfileImageFromPath(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
