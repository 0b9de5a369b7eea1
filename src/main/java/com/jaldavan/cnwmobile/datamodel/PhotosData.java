package com.jaldavan.cnwmobile.datamodel;

/**
 * One attached photo: the full image and its thumbnail. With no ID the paths are local files.
 */
public class PhotosData {
    public String ID;
    public Boolean IsFromCamera;
    public String PhotoFile;
    public String ThumbnailFile;

    public PhotosData() {
    }

    public PhotosData(String photoFile, String thumbnailFile, Boolean isFromCamera) {
        PhotoFile = photoFile;
        ThumbnailFile = thumbnailFile;
        IsFromCamera = isFromCamera;
    }
}
