package com.jaldavan.cnwmobile.datamodel;

/**
 * A photo file saved by the camera screen.
 */
public class PhotoData {
    public String Name;
    public String Path;

    public PhotoData(String name, String path) {
        Name = name;
        Path = path;
    }
}
