/*
 * Serializable holder for one case study's data, so a whole instance can be placed in a Bundle or
 * Intent extra; it has no logic beyond getters and setters.
 */
package com.dorvotor.rer.chest.xray.app.objects;

import java.io.Serializable;

/**
 * One case study: a prompt and history, its diagnosis as the name, and the clinical question and
 * explanation pages. imgUrl may be empty, and the list then shows the default image.
 */
public class CaseStudy implements Serializable {
    private int position;
    private int caseId;
    private String name;
    private String imgUrl;
    private String promt;
    private String history;
    private String question;
    private String answer;
    /**
     * The three flags start false and keep that value until their setters are called.
     */
    private boolean isFree;
    private boolean isOffered;
    private boolean isPromotion;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCaseId() {
        return caseId;
    }

    public void setCaseId(int caseId) {
        this.caseId = caseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPromt() {
        return promt;
    }

    public void setPromt(String promt) {
        this.promt = promt;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * Returns a boxed Boolean from a primitive field, so it is never null; when unset it is false.
     */
    public Boolean getIsFree() {
        return isFree;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException instead of clearing the
     * flag.
     */
    public void setIsFree(Boolean free) {
        isFree = free;
    }

    /**
     * Accessor names do not follow the fields: getOffered drops the is prefix while getIsFree and
     * getIsPromotion keep it, so callers must use these exact names.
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
