/*
 * Binds a list of CaseStudy entries to a RecyclerView in which entries with case id -1 are native
 * ad slots and all others are case-study rows. Content rows show an image, a numbered tag, the
 * title or the prompt depending on the SHOW_DIAGNOSIS preference, and an access icon. While
 * AppConfig.WHERE_CASES_CLAUSE holds two or more characters, its matches are coloured in whichever
 * text is visible. Ad rows request a native ad each time they are bound; a loaded ad fills the
 * row, while a failed load deletes that slot from the list. Clicks reach the hosting Context if it
 * implements OnCaseStudyClickListener.
 */
package com.dorvotor.rer.chest.xray.app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.app.AppConfig;
import com.dorvotor.rer.chest.xray.app.objects.CaseStudy;
import com.dorvotor.rer.chest.xray.fndbas.FndConfig;

import java.util.ArrayList;

public class AppCaseStudyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "BASEITEM_TAG";
    private Context context;
    /**
     * Kept by reference, not copied, so UpdateDataset and failed ad loads change the caller's list
     * as well.
     */
    private ArrayList<CaseStudy> caseStudyLst;
    /**
     * Drawable resource shown as Glide's placeholder while an image loads, and set directly when a
     * case has no image URL.
     */
    private int default_image;

    /**
     * getItemViewType maps case id -1 to VIEW_TYPE_AD and anything else to VIEW_TYPE_CONTENT;
     * onCreateViewHolder treats every type other than CONTENT as an ad.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_AD = 1;

    public AppCaseStudyAdapter(Context context, int defaultImg, ArrayList<CaseStudy> lstCaseStudy) {
        this.context = context;
        this.caseStudyLst = lstCaseStudy;
        this.default_image = defaultImg;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_CONTENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.row_casestudy_layout, parent, false);
            return new HolderCaseStudy(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.row_native_ad_casestudy_layout, parent, false);
            // The inflated ad row is set GONE here; DisplayNativeAd later sets the ad views inside
            // it to VISIBLE.
            view.setVisibility(View.GONE);
            return new HolderNativeAd(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == VIEW_TYPE_CONTENT) {
            final CaseStudy caseStudy = caseStudyLst.get(position);
            HolderCaseStudy holderCaseStudy = (HolderCaseStudy) holder;

            // getImgUrl() must not be null; an empty string means no image, so the default
            // drawable is set without going through Glide.
            if (!caseStudy.getImgUrl().isEmpty()) {
                Glide.with(context)
                        .load(caseStudy.getImgUrl())
                        .centerCrop()
                        .placeholder(default_image)
                        .into(holderCaseStudy.imgIcon);
            } else {
                holderCaseStudy.imgIcon.setImageResource(default_image);
            }

            // %02d zero-pads the position to at least two digits: 3 becomes "03", 12 stays "12"
            // and 105 stays "105".
            holderCaseStudy.txtTag.setText(context.getString(R.string.app_case_tag, String.format("%02d", caseStudy.getPosition())));

            //On search, highlight matches in the title if Show Diagnosis is ON, else in the prompt
            if (AppConfig.WHERE_CASES_CLAUSE.length() < 2) {//normal
                holderCaseStudy.txtTitle.setText(caseStudy.getName());
                holderCaseStudy.txtPromt.setText(caseStudy.getPromt());
            } else {
                if (GetShowDiagnosis()) {
                    //Highlight matches in the title

                    String fullText = caseStudy.getName();
                    String searchThis = AppConfig.WHERE_CASES_CLAUSE;

                    // Matching is case-insensitive, but the span goes on a SpannableString of the
                    // original name, so displayed casing is kept; indices found in the lowercased
                    // copy are used directly on the original text.
                    fullText = fullText.toLowerCase();
                    searchThis = searchThis.toLowerCase();
                    int indexPos = fullText.indexOf(searchThis);
                    SpannableString spannableString = new SpannableString(caseStudy.getName());
                    if (searchThis.length() > 0) {
                        // Searching resumes at endPos, so matches never overlap. Example: name
                        // "Pleural Effusion", clause "ef": a match at index 8 colours characters 8
                        // and 9, the next search starts at 10, finds nothing, and the loop ends.
                        while (indexPos != -1) {
                            int endPos = indexPos + AppConfig.WHERE_CASES_CLAUSE.length();

                            spannableString.setSpan(new ForegroundColorSpan(
                                            ContextCompat.getColor(context, R.color.fnd_search_highlight)),
                                    indexPos,
                                    endPos,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            indexPos = fullText.indexOf(searchThis, endPos);
                        }
                    }
                    holderCaseStudy.txtTitle.setText(spannableString);
                    holderCaseStudy.txtPromt.setText(caseStudy.getPromt());
                } else {
                    //Highlight matches in the prompt

                    String fullText = caseStudy.getPromt();
                    String searchThis = AppConfig.WHERE_CASES_CLAUSE;

                    fullText = fullText.toLowerCase();
                    searchThis = searchThis.toLowerCase();
                    int indexPos = fullText.indexOf(searchThis);
                    // Same matching as the title branch, applied to the prompt; the title is reset
                    // to plain text so a span from an earlier bind of this reused view does not
                    // remain.
                    SpannableString spannableString = new SpannableString(caseStudy.getPromt());
                    if (searchThis.length() > 0) {
                        while (indexPos != -1) {
                            int endPos = indexPos + AppConfig.WHERE_CASES_CLAUSE.length();

                            spannableString.setSpan(new ForegroundColorSpan(
                                            ContextCompat.getColor(context, R.color.fnd_search_highlight)),
                                    indexPos,
                                    endPos,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            indexPos = fullText.indexOf(searchThis, endPos);
                        }
                    }
                    holderCaseStudy.txtTitle.setText(caseStudy.getName());
                    holderCaseStudy.txtPromt.setText(spannableString);
                }
            }


            holderCaseStudy.txtHistory.setText(caseStudy.getHistory());

            //Show Diagnosis/Case study Title only if setting is enabled else show the prompt
            if (GetShowDiagnosis()) {
                holderCaseStudy.txtPromt.setVisibility(View.GONE);
                holderCaseStudy.txtTitle.setVisibility(View.VISIBLE);
            } else {
                holderCaseStudy.txtPromt.setVisibility(View.VISIBLE);
                holderCaseStudy.txtTitle.setVisibility(View.GONE);
            }


            //Display Corresponding Icon
            if (caseStudy.getIsFree()) {
                holderCaseStudy.imgLock.setVisibility(View.GONE);
                holderCaseStudy.imgOffered.setVisibility(View.GONE);
                holderCaseStudy.imgPromo.setVisibility(View.GONE);
            } else if (caseStudy.getOffered()) {
                holderCaseStudy.imgOffered.setVisibility(View.VISIBLE);
                holderCaseStudy.imgLock.setVisibility(View.GONE);
                holderCaseStudy.imgPromo.setVisibility(View.GONE);

            } else {
                holderCaseStudy.imgOffered.setVisibility(View.GONE);
                if (caseStudy.getIsPromotion()) {
                    holderCaseStudy.imgPromo.setVisibility(View.VISIBLE);
                    holderCaseStudy.imgLock.setVisibility(View.GONE);

                } else {
                    holderCaseStudy.imgPromo.setVisibility(View.GONE);
                    holderCaseStudy.imgLock.setVisibility(View.VISIBLE);

                }
            }

            // position is the value captured at bind time; if the context does not implement
            // OnCaseStudyClickListener the click does nothing.
            holderCaseStudy.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof OnCaseStudyClickListener) {
                        ((OnCaseStudyClickListener) context).onCaseStudyClick(caseStudy, position);
                    }

                }
            });
        } else if (getItemViewType(position) == VIEW_TYPE_AD) {
            // Kept for the failure callback, which removes this exact entry from the list.
            final CaseStudy adEntry = caseStudyLst.get(position);
            // A new loader and request are made every time an ad row is bound, including rebinds
            // after notifyDataSetChanged.
            AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.admob_native_ad))
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            //SHOW AD
                            Log.d(TAG, "onNativeAdLoaded:");
                            // The holder captured when this bind started the request is the one
                            // that receives the ad, even if it has been rebound since.
                            HolderNativeAd holderNativeAd = (HolderNativeAd) holder;
                            // The ad this row showed before is released when the new one arrives.
                            if (holderNativeAd.nativeAd != null)
                                holderNativeAd.nativeAd.destroy();
                            holderNativeAd.nativeAd = nativeAd;
                            DisplayNativeAd(holderNativeAd, nativeAd);
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            // Code to be executed when the user clicks on an ad.
                            super.onAdClicked();
                            Log.d(TAG, "onAdClicked: Ad Clicked");

                        }

                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the user is about to return
                            // to the app after tapping on an ad.
                            super.onAdClosed();
                            Log.d(TAG, "onAdClosed: Ad Closed");

                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // Code to be executed when an ad request fails.
                            super.onAdFailedToLoad(adError);
                            //Remove Banner From dataset
                            caseStudyLst.remove(adEntry); //remove ad entry currently loading, wherever it now is
                            // A full refresh rebinds every row, so the remaining ad rows issue new
                            // ad requests.
                            notifyDataSetChanged();
                            Log.d(TAG, "onAdFailedToLoad: Ad Failed due to " + adError.getMessage());

                        }

                        @Override
                        public void onAdImpression() {
                            // Code to be executed when an impression is recorded
                            // for an ad.
                            super.onAdImpression();
                            Log.d(TAG, "onAdImpression: Ad Impression");

                        }

                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            super.onAdLoaded();
                            Log.d(TAG, "onAdLoaded: Ad Loaded");
                        }

                        @Override
                        public void onAdOpened() {
                            // Code to be executed when an ad opens an overlay that
                            // covers the screen.
                            super.onAdOpened();
                            Log.d(TAG, "onAdOpened: Ad Opened");

                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            // Methods in the NativeAdOptions.Builder class can be
                            // used here to specify individual options settings.
                            .build())
                    .build();

            adLoader.loadAd(new AdRequest.Builder().build());

        }

    }


    /**
     * Each asset the ad lacks is set INVISIBLE rather than GONE, so the row keeps its layout
     * whatever the ad provides. Only the call-to-action view is registered with the NativeAdView,
     * and setNativeAd comes after that registration. The view is then set to 120 dp high with a 5
     * dp left margin.
     */
    private void DisplayNativeAd(HolderNativeAd holderNativeAd, NativeAd nativeAd) {


        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String cta = nativeAd.getCallToAction();
        NativeAd.Image imgIcon = nativeAd.getIcon();
        String price = nativeAd.getPrice();
        String store = nativeAd.getStore();
        Double rating = nativeAd.getStarRating();
        String advertiser = nativeAd.getAdvertiser();


        MediaContent mediaContent = nativeAd.getMediaContent();

        //set ad data
        if (headline == null) {
            holderNativeAd.ad_headline.setVisibility(View.INVISIBLE);
        } else {
            holderNativeAd.ad_headline.setVisibility(View.VISIBLE);
            holderNativeAd.ad_headline.setText(headline);
        }

        if (body == null) {
            holderNativeAd.ad_body.setVisibility(View.INVISIBLE);
        } else {
            holderNativeAd.ad_body.setVisibility(View.VISIBLE);
            holderNativeAd.ad_body.setText(body);
        }

        if (imgIcon == null) {
            holderNativeAd.ad_app_icon.setVisibility(View.INVISIBLE);
        } else {
            holderNativeAd.ad_app_icon.setVisibility(View.VISIBLE);
            holderNativeAd.ad_app_icon.setImageDrawable(imgIcon.getDrawable());
        }

        if (rating == null) {
            holderNativeAd.ad_stars.setVisibility(View.INVISIBLE);
        } else {
            holderNativeAd.ad_stars.setVisibility(View.VISIBLE);
            holderNativeAd.ad_stars.setRating(rating.floatValue());
        }

        if (price == null) {
            holderNativeAd.ad_price.setVisibility(View.INVISIBLE);
        } else {
            holderNativeAd.ad_price.setVisibility(View.VISIBLE);
            holderNativeAd.ad_price.setText(price);
        }

        if (store == null) {
            holderNativeAd.ad_store.setVisibility(View.INVISIBLE);
        } else {
            holderNativeAd.ad_store.setVisibility(View.VISIBLE);
            holderNativeAd.ad_store.setText(store);
        }

        if (advertiser == null) {
            holderNativeAd.ad_advertiser.setVisibility(View.INVISIBLE);
        } else {
            holderNativeAd.ad_advertiser.setVisibility(View.VISIBLE);
            holderNativeAd.ad_advertiser.setText(advertiser);
        }

        if (mediaContent == null) {
            holderNativeAd.media_view.setVisibility(View.INVISIBLE);
        } else {
            holderNativeAd.media_view.setVisibility(View.VISIBLE);
            // CENTER_CROP fills the media area, cropping media whose aspect ratio differs.
            holderNativeAd.media_view.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            holderNativeAd.media_view.setMediaContent(mediaContent);
        }

        if (cta == null) {
            holderNativeAd.ad_call_to_action.setVisibility(View.INVISIBLE);
        } else {
            holderNativeAd.ad_call_to_action.setVisibility(View.VISIBLE);
            holderNativeAd.ad_call_to_action.setText(cta);
            holderNativeAd.nativeAdView.setCallToActionView(holderNativeAd.ad_call_to_action); //set ad call to action
        }

        holderNativeAd.nativeAdView.setNativeAd(nativeAd); //Set Ad to View
        holderNativeAd.nativeAdView.setVisibility(View.VISIBLE);
        holderNativeAd.nativeAdViewMain.setVisibility(View.VISIBLE);

        setHeight(holderNativeAd.nativeAdView, 120); //In dp
        setMarginLeft(holderNativeAd.nativeAdView, 5);  //In dp


    }

    /**
     * Converts dp to pixels by multiplying by the display density and adding 0.5 before
     * truncating, which rounds to the nearest pixel: 120 dp at density 2.75 gives 330.5, stored as
     * 330. The view must already have LayoutParams.
     */
    public void setHeight(View v, int dp) {
        float tmp = dp * context.getResources().getDisplayMetrics().density;
        int viewHeight = (int) (tmp + 0.5f);
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.height = viewHeight;
        v.setLayoutParams(layoutParams);
    }

    /**
     * Same rounding as setHeight: 5 dp at density 2.75 gives 14.25, so 14 px. The cast needs
     * MarginLayoutParams or throws ClassCastException; top, right and bottom margins are kept.
     */
    public void setMarginLeft(View v, int dp) {
        float tmp = dp * context.getResources().getDisplayMetrics().density;
        int margin = (int) (tmp + 0.5f);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

        layoutParams.setMargins(
                margin,
                layoutParams.topMargin,
                layoutParams.rightMargin,
                layoutParams.bottomMargin);

    }

    @Override
    public int getItemCount() {
        return caseStudyLst.size();
    }

    @Override
    public int getItemViewType(int position) {
        CaseStudy baseItem = caseStudyLst.get(position);
        if (baseItem.getCaseId() == -1) {
            //Ad ID
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_CONTENT;
        }
    }

    /**
     * Looks up the row's views once, when the holder is created, so each bind reuses them.
     */
    class HolderCaseStudy extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private ImageView imgIcon;
        private ImageView imgLock;
        private ImageView imgOffered;
        private ImageView imgPromo;
        private TextView txtTag;
        private TextView txtTitle;
        private TextView txtPromt;
        private TextView txtHistory;

        public HolderCaseStudy(View v) {
            super(v);
            layout = v.findViewById(R.id.layout);
            imgIcon = v.findViewById(R.id.imgIcon);
            imgLock = v.findViewById(R.id.imgLock);
            imgOffered = v.findViewById(R.id.imgOffered);
            imgPromo = v.findViewById(R.id.imgPromo);
            txtTag = v.findViewById(R.id.txtTag);
            txtTitle = v.findViewById(R.id.txtTitle);
            txtPromt = v.findViewById(R.id.txtPromt);
            txtHistory = v.findViewById(R.id.txtHistory);

        }
    }

    class HolderNativeAd extends RecyclerView.ViewHolder {
        private NativeAdView nativeAdView;
        private LinearLayout nativeAdViewMain;
        private ImageView ad_app_icon;
        private TextView ad_headline;
        private TextView ad_advertiser;
        private RatingBar ad_stars;
        private TextView ad_body;
        private MediaView media_view;
        private TextView ad_price;
        private TextView ad_store;
        private Button ad_call_to_action;
        /**
         * The ad now shown in this row, kept so it can be destroyed when a newer ad replaces it;
         * null until the first ad loads.
         */
        private NativeAd nativeAd;

        public HolderNativeAd(View v) {
            super(v);
            nativeAdView = v.findViewById(R.id.nativeAdView);
            nativeAdViewMain = v.findViewById(R.id.nativeAdViewMain);
            ad_app_icon = v.findViewById(R.id.ad_app_icon);
            ad_headline = v.findViewById(R.id.ad_headline);
            ad_advertiser = v.findViewById(R.id.ad_advertiser);
            ad_stars = v.findViewById(R.id.ad_stars);
            ad_body = v.findViewById(R.id.ad_body);
            media_view = v.findViewById(R.id.media_view);
            ad_price = v.findViewById(R.id.ad_price);
            ad_store = v.findViewById(R.id.ad_store);
            ad_call_to_action = v.findViewById(R.id.ad_call_to_action);
        }
    }

    /**
     * Refills the same list instance instead of swapping references, so the caller's list changes
     * too; passing that very list would clear it before addAll and leave it empty.
     */
    public void UpdateDataset(ArrayList<CaseStudy> lstOfCases) {
        caseStudyLst.clear();
        caseStudyLst.addAll(lstOfCases);
        notifyDataSetChanged();
    }

    /**
     * Implemented by the hosting Context; the adapter casts its context to this interface on
     * click.
     */
    public interface OnCaseStudyClickListener {
        void onCaseStudyClick(CaseStudy caseStudy, int position);
    }

    private boolean GetShowDiagnosis(){
        //Whether the show-diagnosis setting is enabled
        SharedPreferences sharedPreferences = context.getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("SHOW_DIAGNOSIS",false);
    }
}
