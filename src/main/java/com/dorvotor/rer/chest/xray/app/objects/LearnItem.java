/*
 * Serializable holder for one learn subcase: ids tying it to its case, display names, an image
 * name with two resolved drawable ids, a tag and content text, and three boolean flags. It carries
 * no logic, so keeping the resource ids in step with imageId is up to whatever fills it.
 */
package com.dorvotor.rer.chest.xray.app.objects;

import java.io.Serializable;

/**
 * One subcase of a case. imageId is a drawable name, and the two resource ids are resolved from
 * the item's and its case's image names when the list is loaded.
 */
public class LearnItem implements Serializable {
    private int caseId;
    private int subCaseId;
    private String caseName;
    private String subCaseName;
    private String imageId;
    /**
     * Stays 0 until set, and 0 is never a valid Android resource id, so an image set from it shows
     * nothing.
     */
    private int imageResourceId;
    private int caseImageResourceId;
    private String tag;
    private String content;
    private boolean isFree;
    private boolean isOffered;
    private boolean isPromotion;

    public int getCaseId() {
        return caseId;
    }

    public void setCaseId(int caseId) {
        this.caseId = caseId;
    }

    public int getSubCaseId() {
        return subCaseId;
    }

    public void setSubCaseId(int subCaseId) {
        this.subCaseId = subCaseId;
    }

    public String getCaseName() {
        return caseName;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    public String getSubCaseName() {
        return subCaseName;
    }

    public void setSubCaseName(String subCaseName) {
        this.subCaseName = subCaseName;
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

    public int getCaseImageResourceId() {
        return caseImageResourceId;
    }

    public void setCaseImageResourceId(int caseImageResourceId) {
        this.caseImageResourceId = caseImageResourceId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Boxed getter over a primitive field: never null, and false until set.
     */
    public Boolean getIsFree() {
        return isFree;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException.
     */
    public void setIsFree(Boolean free) {
        isFree = free;
    }

    /**
     * Named getOffered, without the is prefix that the other two flag getters keep.
     */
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
