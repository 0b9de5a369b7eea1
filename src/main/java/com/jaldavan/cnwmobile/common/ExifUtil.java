package com.jaldavan.cnwmobile.common;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ExifUtil
{
    /**
     * Returns how many degrees clockwise the JPEG must be turned to stand upright, read from its
     * EXIF orientation tag; 0 when the tag is missing or the bytes can't be read.
     */
    public static int getOrientation(byte[] jpeg)
    {
        try
        {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));

            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        }
        catch (IOException e)
        {
        }
        return 0;
    }
}
