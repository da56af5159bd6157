package com.dorvotor.rer.chest.xray.app.objects;

import java.io.Serializable;

/**
 * Plain holder for a case's id and name. Each case is one learn tab.
 */
public class Case implements Serializable {

    private int caseId;
    private String caseName;

    public int getCaseId() {
        return caseId;
    }

    public void setCaseId(int caseId) {
        this.caseId = caseId;
    }

    public String getCaseName() {
        return caseName;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }
}
