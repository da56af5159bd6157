/*
 * Carries one server-sent startup message: its HTML content, which buttons to offer, a target URL,
 * an iap string, a case-subcase id and a dialog height in pixels. The constructor turns each int
 * button flag into a boolean, and the getters return the stored values unchanged.
 */
package com.dorvotor.rer.chest.xray.fndbas.objects;

public class FndCustomMessage {
    private String content;
    private boolean btn_ok;
    private boolean btn_cancel;
    private boolean btn_explore;
    private boolean btn_premium;
    private boolean btn_visit;
    private boolean btn_download;
    private int case_subcase_id;
    private boolean btn_invite;
    private String iap;
    private String url;
    private int height;
    private int id;

    /**
     * Arguments must follow this order, which differs from the field order because invite comes
     * before case_subcase_id here; swapped ints still compile. A flag is true only for exactly 1,
     * so 2 or -1 give false.
     */
    public FndCustomMessage(String content,  int btn_ok, int btn_cancel, int btn_explore, int btn_premium, int btn_visit, int btn_download, int btn_invite, int case_subcase_id, String iap, String url,int height) {
        this.content = content;
        this.btn_ok = (btn_ok==1?true:false);
        this.btn_cancel = (btn_cancel==1?true:false);
        this.btn_explore = (btn_explore==1?true:false);
        this.btn_premium = (btn_premium==1?true:false);
        this.btn_visit = (btn_visit==1?true:false);
        this.btn_download = (btn_download==1?true:false);
        this.case_subcase_id = case_subcase_id;
        this.btn_invite = (btn_invite==1?true:false);
        this.iap = iap;
        this.url = url;
        this.height= height;
    }

    public String GetContent() {
        return content;
    }

    public String GetIAP() {
        return iap;
    }

    public String GetURL() {
        return url;
    }

    public int GetCaseSubcaseId() {
        return case_subcase_id;
    }

    public boolean GetOK() {
        return btn_ok;
    }

    public boolean GetCancel() {
        return btn_cancel;
    }

    public boolean GetExplore() {
        return btn_explore;
    }

    public boolean GetPremium() {
        return btn_premium;
    }

    public boolean GetVisit() {
        return btn_visit;
    }

    public boolean GetDownload() {
        return btn_download;
    }

    public boolean GetInvite() {
        return btn_invite;
    }

    /**
     * The splash dialog treats 0 as wrap content and caps any value at the screen height.
     */
    public int GetHeight() {
        return height;
    }
}
