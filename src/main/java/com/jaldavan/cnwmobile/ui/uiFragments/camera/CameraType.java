/*
 * Enumerates camera capture modes and converts between the constants and their string names. The
 * strings match the constant names exactly, so getTypeName and getType are inverses for every
 * listed value.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.camera;

import java.util.ArrayList;

public enum CameraType {
    SinglePhoto,
    SingleVideo,
    SinglePhotoOrVideo,
    Photo,
    Video,
    PhotoAndVideo;

    /**
     * Builds a new list on each call, in declaration order.
     */
    public static ArrayList<String> getList() {
        ArrayList<String> list = new ArrayList<>();
        list.add("SinglePhoto");
        list.add("SingleVideo");
        list.add("SinglePhotoOrVideo");
        list.add("Photo");
        list.add("Video");
        list.add("PhotoAndVideo");
        return list;
    }

    public String getTypeName() {
        switch (this) {
            case SinglePhoto: return "SinglePhoto";
            case SingleVideo: return "SingleVideo";
            case SinglePhotoOrVideo: return "SinglePhotoOrVideo";
            case Photo: return "Photo";
            case Video: return "Video";
            case PhotoAndVideo: return "PhotoAndVideo";
        }
        return "";
    }


    public static CameraType getType(String mediaType) {
        // Matching is case-sensitive. An unknown string returns null, and a null argument throws
        // NullPointerException from the string switch.
        switch (mediaType) {
            case "SinglePhoto": return SinglePhoto;
            case "SingleVideo": return SingleVideo;
            case "SinglePhotoOrVideo": return SinglePhotoOrVideo;
            case "Photo": return Photo;
            case "Video": return Video;
            case "PhotoAndVideo": return PhotoAndVideo;
        }
        return null;
    }
}
