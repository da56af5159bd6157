/*
 * Mutable static strings; AppMainActivity passes WHERE_LIBRARY_CLAUSE to appDAO.GetLibraryItems
 * for non-zero dialog modes.
 */
package com.dorvotor.rer.chest.xray.app;

public class AppConfig {
    public static String WHERE_LIBRARY_CLAUSE ="";
    public static String WHERE_LEARN_CLAUSE ="";
    public static String WHERE_CASES_CLAUSE ="";
    public static String ECG_APP_URL ="";
    public static String AUSCULTATION_APP_URL = "";
}
