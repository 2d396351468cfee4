package com.elrarix.yufei.util;

import java.io.Serializable;

// A photo picked from the device's albums, handed on in the "selectIma" extra.
public class PhotoUpImageItem implements Serializable {

    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
