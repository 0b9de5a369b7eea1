package com.jaldavan.cnwmobile.managers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageBase64Manager
{
    //************************************************************************
    // Public Static Methods 
    //************************************************************************
    /**
     * encode Bitmap to base64 string
     * @param bitmap bitmap which to encode
     * @return encoded bitmap
     */
    public static String encodeToBase64(Bitmap bitmap)
    {
    	if(bitmap == null)
    		return "";
    	
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOS);   
        
        return Base64.encodeToString( byteArrayOS.toByteArray(), Base64.DEFAULT );
    }
    
    /**
     * encode file to base64 string
     * @param imageFile file which to encode
     * @return encoded file content
     */
    public static String encodeFileToBase64(File imageFile)
    {
    	if(imageFile == null)
    		return "";
    	
    	byte[] bitmapData = new byte[(int)imageFile.length()];
    	
    	try {
    	    //convert file into array of bytes
    		FileInputStream fileInputStream = new FileInputStream(imageFile);				
    		try 
    		{
				fileInputStream.read(bitmapData);
			} // try
    		finally
    		{
				fileInputStream.close();
			} // finally
		} // try
    	catch (FileNotFoundException e) 
    	{
    		e.printStackTrace();
		} // catch
    	catch (IOException e) 
    	{
    		e.printStackTrace();
		} // catch
        
        return Base64.encodeToString( bitmapData, Base64.DEFAULT );
    }
    
    /**
     * decode base64 string to Bitmap
     * @param image base64 image which to decode
     * @return decoded bitmap
     */
    public static Bitmap decodeBase64(String image)
    {
        byte[] decodedBytes = Base64.decode(image, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length); 
    }
}
