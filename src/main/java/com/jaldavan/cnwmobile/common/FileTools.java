package com.jaldavan.cnwmobile.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Photo files of the app. Pictures are written as JPEG into the app's own pictures folder, turned
 * upright by the given EXIF orientation in degrees.
 */
public class FileTools
{
    public static Bitmap convertFileToBitmap(String path)
    {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Crops the centre square of the bitmap, scales it to width x height and turns it upright.
     * Returns null when the file can't be written.
     */
    public static File saveSquareThumbnailFile(Context context, Bitmap bitmap, int width, int height, int orientation)
    {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());

        Matrix matrix = new Matrix();
        matrix.postScale((float) width / size, (float) height / size);
        matrix.postRotate(orientation);

        return saveBitmap(context, Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                (bitmap.getHeight() - size) / 2, size, size, matrix, true), "Thumb_");
    }

    /**
     * Turns the bitmap upright and shrinks it, keeping its proportions, until it fits in
     * maxWidth x maxHeight; a smaller picture keeps its size. For example 3000x4000 becomes
     * 600x800 and 4000x3000 becomes 600x450. Returns null when the file can't be written.
     */
    public static File saveOriginFile(Context context, Bitmap bitmap, int maxWidth, int maxHeight, int orientation)
    {
        boolean turned = orientation == 90 || orientation == 270;
        int width = turned ? bitmap.getHeight() : bitmap.getWidth();
        int height = turned ? bitmap.getWidth() : bitmap.getHeight();
        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(orientation);

        return saveBitmap(context, Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), "Photo_");
    }

    public static void deleteFile(String path)
    {
        if (path != null)
            new File(path).delete();
    }

    /**
     * Reads the whole content behind the uri; null when it can't be read.
     */
    public static byte[] getByteFromUri(Context context, Uri uri)
    {
        try
        {
            InputStream input = context.getContentResolver().openInputStream(uri);
            try
            {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1)
                    output.write(buffer, 0, count);

                return output.toByteArray();
            }
            finally
            {
                input.close();
            }
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * Writes the bitmap as a JPEG under a new unique name, so pictures saved in the same
     * millisecond don't overwrite each other.
     */
    private static File saveBitmap(Context context, Bitmap bitmap, String prefix)
    {
        try
        {
            File file = File.createTempFile(prefix, ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            FileOutputStream output = new FileOutputStream(file);
            try
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
            }
            finally
            {
                output.close();
            }
            return file;
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
