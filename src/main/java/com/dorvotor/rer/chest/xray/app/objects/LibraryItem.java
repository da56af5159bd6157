/*
 * Serializable record of one item in a library: ids, names, text content, image references and
 * three boolean flags. The listing fragment fills imageResourceId from the imageId drawable name;
 * every other field is a plain get/set pair.
 */
package com.dorvotor.rer.chest.xray.app.objects;

import java.io.Serializable;

public class LibraryItem implements Serializable {
    private int libraryId;
    private int itemId;
    /**
     * Derived from imageId by whoever lists the item; stays 0 until set.
     */
    private int imageResourceId;
    private String imageId;
    private int itemImageResourceId;
    private int itemLargeImageResourceId;
    private String libraryName;
    private String itemName;
    private String content;
    private boolean isFree;
    private boolean isOffered;
    private boolean isPromotion;

    /**
     * Both ids start at -1, so an unfilled item can be told apart from one with id 0.
     */
    public LibraryItem() {
        this.libraryId = -1;
        this.itemId = -1;
    }

    /**
     * The image fields keep their defaults of 0 or null, and isOffered and isPromotion stay false.
     */
    public LibraryItem(int libraryId, int itemId, String libraryName, String itemName, String content, boolean isFree) {
        this.libraryId = libraryId;
        this.itemId = itemId;
        this.libraryName = libraryName;
        this.itemName = itemName;
        this.isFree = isFree;
        this.content = content;
    }

    public int getLibraryId() {
        return libraryId;
    }

    public void setLibraryId(int libraryId) {
        this.libraryId = libraryId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public int getItemLargeImageResourceId() {
        return itemLargeImageResourceId;
    }

    public void setItemLargeImageResourceId(int itemLargeImageResourceId) {
        this.itemLargeImageResourceId = itemLargeImageResourceId;
    }

    public int getItemImageResourceId() {
        return itemImageResourceId;
    }

    public void setItemImageResourceId(int itemImageResourceId) {
        this.itemImageResourceId = itemImageResourceId;
    }

    public String getLibraryName() {
        return libraryName;
    }

    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The primitive field is boxed on return. setIsFree unboxes its argument, so passing null
     * throws NullPointerException.
     */
    public Boolean getIsFree() {
        return isFree;
    }

    public void setIsFree(Boolean free) {
        isFree = free;
    }

    public boolean getOffered() {
        return isOffered;
    }

    public void setOffered(boolean offered) {
        isOffered = offered;
    }

    public boolean getIsPromotion() {
        return isPromotion;
    }

    public void setIsPromotion(boolean promotion) {
        isPromotion = promotion;
    }
}
