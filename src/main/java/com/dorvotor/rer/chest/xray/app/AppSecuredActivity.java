/*
 * Acts as the app-level secured screen: it sends the user on to AppMainActivity with the same
 * extras, and turns a server sync payload into local content. SyncAppSpecificContent copies two
 * app URLs into AppConfig and parses cases and subcases into objects. It then uses the appDAO it
 * inherits to wipe stored content and rewrite it in this order: cases, subcases, libraries,
 * library items, case studies, explore entries and stylesheets. A bad row is logged and skipped
 * rather than aborting the sync, but it makes the method return false. A missing top-level key
 * throws out of the method instead.
 */
package com.dorvotor.rer.chest.xray.app;

import android.os.Bundle;
import android.util.Log;

import com.dorvotor.rer.chest.xray.app.objects.Case;
import com.dorvotor.rer.chest.xray.app.objects.LearnItem;
import com.dorvotor.rer.chest.xray.fndbas.FndSecuredActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSecuredActivity extends FndSecuredActivity {

    private static final String TAG = "AppSecuredActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void LaunchMainActivity() {
        // Hands the extras this activity was started with to the inherited LaunchActivity,
        // targeting AppMainActivity; getExtras() is null when the starting intent carried none.
        LaunchActivity(AppMainActivity.class, getIntent().getExtras());
    }

    @Override
    protected boolean SyncAppSpecificContent(JSONObject data) throws JSONException {

        // The URLs are stored before the arrays are read. If a later key such as "style" is
        // missing, the JSONException leaves the new URLs in place while the database is untouched.
        AppConfig.AUSCULTATION_APP_URL = data.getString("ausculAppUrl");
        AppConfig.ECG_APP_URL = data.getString("ecgAppUrl");
        JSONArray stylesheetJsonArray = data.getJSONArray("style");
        JSONArray caseJsonArray = data.getJSONArray("caselst");
        JSONArray subcaseJsonArray = data.getJSONArray("subcaselst");
        JSONArray libraryListJsonArray = data.getJSONArray("librarylst");
        JSONArray libraryItemListJsonArray = data.getJSONArray("libraryItemlst");
        JSONArray caseStudyJsonArray = data.getJSONArray("casestudylst");
        JSONArray exploreJsonArray = data.getJSONArray("explorelst");


        //Copy all data into local db
        List<Case> caseList = new ArrayList<>();
        List<LearnItem> subcaseList = new ArrayList<>();

        // Shared by every per-row catch below; once set, all remaining steps still run but the
        // method ends by returning false.
        boolean hasError = false;

        for (int i = 0; i < caseJsonArray.length(); i++) {
            // A JSONException in one row, such as a missing or non-integer case_id, skips only
            // that case; later rows are still parsed.
            try {
                JSONObject caseJson = caseJsonArray.getJSONObject(i);
                Case caseObj = new Case();
                caseObj.setCaseId(caseJson.getInt("case_id"));
                caseObj.setCaseName(caseJson.getString("case_name"));

                caseList.add(caseObj);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                hasError = true;
            }
        }

        for (int i = 0; i < subcaseJsonArray.length(); i++) {
            try {
                JSONObject subCaseJson = subcaseJsonArray.getJSONObject(i);
                LearnItem learnItem = new LearnItem();
                learnItem.setCaseId(subCaseJson.getInt("case_id"));
                learnItem.setSubCaseId(subCaseJson.getInt("subcase_id"));
                learnItem.setSubCaseName(subCaseJson.getString("subcase_name"));
                learnItem.setContent(subCaseJson.getString("content"));
                learnItem.setTag(subCaseJson.getString("description"));

                // All three flags start false and at most one is set, in priority free, offered,
                // promotion: a row with isFree 1 and isPromotion 1 ends as free only. Because of
                // the else-if chain, isOffered is read only when isFree is not 1, so a missing
                // later key throws only for rows that reach it.
                learnItem.setIsFree(false);
                learnItem.setOffered(false);
                learnItem.setIsPromotion(false);
                if (subCaseJson.getInt("isFree") == 1) //free
                    learnItem.setIsFree(true);
                else if (subCaseJson.getInt("isOffered") == 1) //offered
                    learnItem.setOffered(true);
                else if (subCaseJson.getInt("isPromotion") == 1) //promotion
                    learnItem.setIsPromotion(true);

                subcaseList.add(learnItem);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                hasError = true;
            }
        }


        // Content is cleared even when parsing already set hasError, so the database is rebuilt
        // from the rows that did parse while the result is still false. Each stage runs only if
        // the previous DAO call returned true.
        if ((appDAO.ClearContent())) {
            if (appDAO.InsertCases(caseList)) {
                if(appDAO.InsertSubCases(subcaseList)){

                    //LIBRARY
                    for (int i = 0; i < libraryListJsonArray.length(); i++) {
                        try {
                            JSONObject libraryJsonObj = libraryListJsonArray.getJSONObject(i);
                            Log.e("LIBRARY",libraryJsonObj.getInt("library_id")+"_"+libraryJsonObj.getString("name"));
                            appDAO.InsertLibrary(libraryJsonObj.getInt("library_id"),libraryJsonObj.getString("name"));
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                            hasError = true;
                        }
                    }

                    //LIBRARY ITEM
                    for (int i = 0; i < libraryItemListJsonArray.length(); i++) {
                        try {
                            JSONObject libItemJsonObj = libraryItemListJsonArray.getJSONObject(i);
                            Log.e("LIBRARY ITEM",libItemJsonObj.getInt("library_id")+"_"+libItemJsonObj.getInt("item_id"));
                            appDAO.InsertLibraryItem(libItemJsonObj.getInt("library_id"), libItemJsonObj.getInt("item_id"),
                                    libItemJsonObj.getString("name"), libItemJsonObj.getString("description"),
                                    libItemJsonObj.getInt("isFree"), libItemJsonObj.getInt("isOffered"), libItemJsonObj.getInt("isPromotion"));

                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                            hasError = true;
                        }
                    }

                    //CASE_STUDY
                    for (int i = 0; i < caseStudyJsonArray.length(); i++) {
                        try {
                            JSONObject caseStudyJsonObj = caseStudyJsonArray.getJSONObject(i);
                            Log.e("CASE STUDY",caseStudyJsonObj.getInt("case_id")+"_"+caseStudyJsonObj.getString("name"));
                            appDAO.InsertCaseStudy(caseStudyJsonObj.getInt("case_id"), caseStudyJsonObj.getString("name"),
                                    caseStudyJsonObj.getString("img_url"), caseStudyJsonObj.getString("promt"),caseStudyJsonObj.getString("history"),
                                    caseStudyJsonObj.getString("question"), caseStudyJsonObj.getString("answer"),
                                    caseStudyJsonObj.getInt("isFree"), caseStudyJsonObj.getInt("isOffered"), caseStudyJsonObj.getInt("isPromotion"));
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                            hasError = true;
                        }
                    }

                    //EXPLORE
                    for (int i = 0; i < exploreJsonArray.length(); i++) {
                        try {
                            JSONObject exploreJsonObj = exploreJsonArray.getJSONObject(i);
                            Log.e("EXPLORE",exploreJsonObj.getInt("id") +"_"+exploreJsonObj.getString("mode"));
                            appDAO.InsertExplore(exploreJsonObj.getInt("id"), exploreJsonObj.getString("mode"),exploreJsonObj.getString("name"),
                                    exploreJsonObj.getString("img_id"));
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                            hasError = true;
                        }
                    }


                    for (int i = 0; i < stylesheetJsonArray.length(); i++) {
                        try {
                            JSONObject style = stylesheetJsonArray.getJSONObject(i);
                            appDAO.InsertStyleSheet(style.getString("title"),style.getString("content"));
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                            hasError = true;
                        }
                    }


                    // Reaching here means the clear and both case inserts succeeded; the result
                    // now depends only on whether any row failed to parse.
                    if (!hasError) {
                        Log.e("Sucess","all Sucess");
                        return true; //everything fine
                    } else
                        Log.e("Error","Error occured while copying data");

                }else
                    Log.e("Error","Error occured while inserting sub cases");
            } else
                Log.e("Error","Error occured while inserting cases");

        } else
            Log.e("Error","Error occured while deleting the content");

        // Reached on every failure path: a DAO stage returning false or any recorded row error.
        return  false;

    }
}
