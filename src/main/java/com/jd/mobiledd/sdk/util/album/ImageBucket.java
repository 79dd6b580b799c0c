package com.jd.mobiledd.sdk.util.album;

import java.util.ArrayList;
import java.util.List;

/**
 * One album of the phone's pictures (a MediaStore bucket): its name and the paths of its images,
 * newest first.
 */
public class ImageBucket {

    private final String name;
    private final List<String> images = new ArrayList<String>();

    public ImageBucket(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getImages() {
        return images;
    }
}
