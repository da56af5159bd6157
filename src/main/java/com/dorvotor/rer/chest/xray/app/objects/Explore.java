package com.dorvotor.rer.chest.xray.app.objects;

import java.io.Serializable;

/**
 * One structure of a chest film. imgId is the mask's drawable name, and imageResourceId holds the
 * id resolved from that name when the list is loaded.
 */
public class Explore implements Serializable {

    private String name;
    private String imgId;
    private int imageResourceId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }
}
