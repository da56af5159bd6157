/*
 * Shows a list of LearnItem entries in a RecyclerView, where entries whose case id is -1 become
 * native ad rows and all others become content rows with a title, icon, tag line, button and lock
 * badge. The mode given at construction decides whether the title is plain or has the search term
 * highlighted, and which text fills the tag line. Ad rows start a fresh ad load each time they are
 * bound, and DisplayNativeAd fills the row when the ad arrives. A failed load removes its
 * placeholder from the list the adapter holds, which is the caller's own list object. Clicks on
 * content rows go to the Context when it implements OnLearnItemClickListener.
 */
package com.dorvotor.rer.chest.xray.app.adapters;

import android.content.Context;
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
import com.dorvotor.rer.chest.xray.app.objects.LearnItem;

import java.util.ArrayList;

public class AppLearnItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "BASEITEM_TAG";

    /**
     * Used to inflate layouts and resolve strings and colours, and it is the only receiver of row
     * clicks, through OnLearnItemClickListener.
     */
    private Context context;
    /**
     * Held by reference, so entries removed here after a failed ad load also disappear from the
     * list the caller passed in.
     */
    private ArrayList<LearnItem> learnItemLst;
    /**
     * Fixed at construction: -1 gives a highlighted title, -2 or any value of 0 or more gives a
     * plain title, and any negative value puts the case name in the tag line instead of the tag.
     */
    private int mode=0;

    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_AD = 1;

    public AppLearnItemAdapter(Context context, ArrayList<LearnItem> learnItemLst, int mode) {
        this.context = context;
        this.learnItemLst = learnItemLst;
        this.mode = mode;

    }

    @Override
    public int getItemViewType(int position) {
        // Items with case id -1 are placeholders for native ads
        if (learnItemLst.get(position).getCaseId()==-1)
            return VIEW_TYPE_AD;

        return VIEW_TYPE_CONTENT;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The view type from getItemViewType picks the layout, so a content row and an ad row
        // never share a holder class.
        if(viewType==VIEW_TYPE_CONTENT) {
            view = LayoutInflater.from(context).inflate(R.layout.row_subcase_layout, parent, false);

            return new HolderLearn(view);
        }
        else{
            view = LayoutInflater.from(context).inflate(R.layout.row_native_ad_layout, parent, false);

            // The row is hidden from creation; DisplayNativeAd is the only code that sets the ad
            // views visible, and it runs only after an ad has loaded.
            view.setVisibility(View.GONE);
            return new HolderNativeAd(view);
        }
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(getItemViewType(position)==VIEW_TYPE_CONTENT)
        {
            final LearnItem item = learnItemLst.get(position);

            final HolderLearn holderLearn = (HolderLearn) holder;

            // Mode -1 is the only value that builds a highlighted title; other negative values
            // below -2 leave the title text untouched.
            if (mode>=0 || mode == -2)
                holderLearn.txtTitle.setText(item.getSubCaseName());
            else if (mode == -1)
            {
                String searchtag =item.getSubCaseName();
                String tag = AppConfig.WHERE_LEARN_CLAUSE;

                // Both strings are lower-cased, so matching ignores case: for the name "Lung mass
                // in lung" and the tag "lung" this finds 0, the loop colours 0 to 4, then finds 13
                // and colours 13 to 17.
                int startIndex = searchtag.toLowerCase().indexOf( tag.toLowerCase( ) );
                SpannableString ss = new SpannableString(searchtag);

                // Highlight every occurrence of the search term.
                if (tag.length()>0)
                    while (startIndex != -1)
                    {
                        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppLearnItemAdapter.this.context, R.color.fnd_search_highlight)), startIndex, startIndex + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The search resumes just past the current match, so matches never
                        // overlap: "aa" in "aaa" colours only index 0. The tag length check above
                        // keeps an empty tag out of this loop, since indexOf of an empty string
                        // returns the start index and the loop would never advance.
                        startIndex = searchtag.toLowerCase().indexOf( tag.toLowerCase( ), startIndex + tag.length() );
                    }

                holderLearn.txtTitle.setText(ss);
            }

            holderLearn.imgIcon.setImageResource(item.getImageResourceId());

            // Negative modes show the case name in the tag line; zero and positive modes show the
            // item's tag.
            if (mode<0)
                holderLearn.txtTag.setText(item.getCaseName());
            else
                holderLearn.txtTag.setText(item.getTag());

            // The button text is reset on every bind because rows are recycled; only the fully
            // locked case below changes it to the unlock text.
            holderLearn.btnExplore.setText(context.getString(R.string.fnd_btnReadMore));

            //Locking options

            if (item.getIsFree()) {
                // Every branch sets all three badges, so a recycled row never keeps a badge from
                // the item it showed before. Free items show none.
                holderLearn.imgLock.setVisibility(View.GONE);
                holderLearn.imgOffered.setVisibility(View.GONE);
                holderLearn.imgPromo.setVisibility(View.GONE);
            } else //premiums
            {
                // A non-free item that is offered shows only the offered badge, whatever its
                // promotion flag says.
                if (item.getOffered()) { //offered
                    holderLearn.imgOffered.setVisibility(View.VISIBLE);
                    holderLearn.imgLock.setVisibility(View.GONE);
                    holderLearn.imgPromo.setVisibility(View.GONE);
                } else //regular
                {
                    holderLearn.imgOffered.setVisibility(View.GONE);
                    // Promotion is checked only for items that are neither free nor offered.
                    if (item.getIsPromotion()) { //promotion
                        holderLearn.imgPromo.setVisibility(View.VISIBLE);
                        holderLearn.imgLock.setVisibility(View.GONE);
                    } else {//regular
                        // Only an item that is not free, not offered and not on promotion gets the
                        // lock badge and the unlock button text.
                        holderLearn.btnExplore.setText(context.getString(R.string.fnd_unlock));
                        holderLearn.imgPromo.setVisibility(View.GONE);
                        holderLearn.imgLock.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The whole row and the button send the same item and bound position to the Context;
            // if the Context does not implement OnLearnItemClickListener, the click does nothing.
            holderLearn.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (context instanceof OnLearnItemClickListener) {

                            ((OnLearnItemClickListener) context).onLearnItemClick(item, position);
                    }


                }
            });

            holderLearn.btnExplore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (context instanceof OnLearnItemClickListener) {

                        ((OnLearnItemClickListener) context).onLearnItemClick(item, position);
                    }


                }
            });


        }
        else if(getItemViewType(position)==VIEW_TYPE_AD)
        {

            // Captured so the failure callback refers to this entry itself rather than to a
            // position.
            final LearnItem adEntry = learnItemLst.get(position);
            // A new loader and request are built on every bind of an ad row, using the ad unit ID
            // from the admob_native_ad string resource; results arrive later through the listeners
            // below.
            AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.admob_native_ad))
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            Log.d(TAG, "onNativeAdLoaded:");
                            // The holder captured at bind time receives the ad; the cast holds
                            // because this branch runs only for the ad view type, whose holders
                            // are always HolderNativeAd.
                            HolderNativeAd adHolder = (HolderNativeAd) holder;
                            // The ad this row showed before is released when the new one arrives.
                            if (adHolder.nativeAd != null)
                                adHolder.nativeAd.destroy();
                            adHolder.nativeAd = nativeAd;
                            DisplayNativeAd(adHolder,nativeAd);
                        }
                    })
                    .withAdListener(new AdListener() {
                        // Apart from onAdFailedToLoad, these callbacks only log.
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            Log.d(TAG, "onAdClicked: Ad Clicked");
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Log.d(TAG, "onAdClosed: Ad Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // The placeholder entry bound here is removed, wherever it now is, so
                            // the failed slot disappears. The whole list is redrawn because every
                            // later position shifts down by one.
                            learnItemLst.remove(adEntry);
                            notifyDataSetChanged();
                            Log.d(TAG, "onAdFailedToLoad: Ad Failed due to " + loadAdError.getMessage());
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            Log.d(TAG, "onAdImpression: Ad Impression");
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.d(TAG, "onAdLoaded: Ad Loaded");
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            Log.d(TAG, "onAdOpened: Ad Opened");
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .build())
                    .build();

            // Starts the asynchronous load; the row shows nothing until onNativeAdLoaded runs.
            adLoader.loadAd(new AdRequest.Builder().build());
        }

    }
    /**
     * Fills each asset view from the ad: a missing asset makes its view INVISIBLE, which keeps its
     * space in the layout, while a present one is shown and filled. The ad is handed to the
     * NativeAdView after the asset views are set, and the view is then sized to 60 dp high with a
     * 5 dp left margin.
     */
    private void DisplayNativeAd(HolderNativeAd holder,NativeAd nativeAd) {

        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String call_to_action = nativeAd.getCallToAction();
        NativeAd.Image icon = nativeAd.getIcon();
        String price = nativeAd.getPrice();
        String store = nativeAd.getStore();
        Double star_rating = nativeAd.getStarRating();
        String advertiser = nativeAd.getAdvertiser();
        MediaContent mediaContent = nativeAd.getMediaContent();

        if(headline==null){
            holder.ad_headline.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.ad_headline.setVisibility(View.VISIBLE);
            holder.ad_headline.setText(headline);
        }

        if(body==null){
            holder.ad_body.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.ad_body.setVisibility(View.VISIBLE);
            holder.ad_body.setText(body);
        }

        if(icon==null){
            holder.ad_app_icon.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.ad_app_icon.setVisibility(View.VISIBLE);
            holder.ad_app_icon.setImageDrawable(icon.getDrawable());
        }

        if(star_rating==null){
            holder.ad_stars.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.ad_stars.setVisibility(View.VISIBLE);
            // RatingBar takes a float, so the ad's Double rating is narrowed.
            holder.ad_stars.setRating(star_rating.floatValue());

        }

        if(price==null){
            holder. ad_price.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder. ad_price.setVisibility(View.VISIBLE);
            holder. ad_price.setText(price);
        }

        if(store==null){
            holder. ad_store.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder. ad_store.setVisibility(View.VISIBLE);
            holder. ad_store.setText(store);
        }

        if(advertiser==null){
            holder.ad_advertiser.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.ad_advertiser.setVisibility(View.VISIBLE);
            holder.ad_advertiser.setText(advertiser);
        }

        if(mediaContent==null){
            holder. media_view.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder. media_view.setVisibility(View.VISIBLE);
            // Cropping fills the media view's bounds and cuts off the edges of media whose aspect
            // ratio differs.
            holder.  media_view.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.  media_view.setMediaContent(mediaContent);

        }

        if(call_to_action==null){
            holder. ad_call_to_action.setVisibility(View.INVISIBLE);
        }
        else {
            holder. ad_call_to_action.setVisibility(View.VISIBLE);
            holder. ad_call_to_action.setText(call_to_action);

            // The button is registered as the call-to-action view only when the ad supplies
            // call-to-action text.
            holder.nativeAdView.setCallToActionView(holder.ad_call_to_action);

        }

        // Called after every asset view has been filled and the call-to-action view registered.
        holder.nativeAdView.setNativeAd(nativeAd);

        holder.nativeAdView.setVisibility(View.VISIBLE);
        holder.nativeAdViewMain.setVisibility(View.VISIBLE);
        setHeight(holder.nativeAdView,60);
        setMarginLeft(holder.nativeAdView,5);
    }

    /**
     * Treats height as dp: it multiplies by the screen density and rounds to the nearest pixel, so
     * 60 at density 2.75 gives 165.5, cast to 165 px. The layout params are set again so the new
     * height takes effect.
     */
    public void setHeight(View view, int height) {

        float scale = context.getResources().getDisplayMetrics().density;
        int pixels = (int) (height * scale + 0.5f);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = pixels;
        view.setLayoutParams(params);
    }

    /**
     * Uses the same dp-to-pixel rounding as setHeight, so 5 at density 2.0 gives 10 px, and
     * changes only the left margin. The view's layout params must be MarginLayoutParams, or the
     * cast throws ClassCastException.
     */
    public void setMarginLeft(View view,  int left) {


        float scale = context.getResources().getDisplayMetrics().density;
        int pixel = (int) (left * scale + 0.5f);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        params.setMargins(pixel, params.topMargin, params.rightMargin, params.bottomMargin);
    }




    @Override
    public int getItemCount() {
        // Counts ad placeholders too, so the count drops when a failed ad removes its entry.
        return learnItemLst.size();
    }

    /**
     * Implemented by the Context rather than passed in; the adapter checks with instanceof before
     * each call.
     */
    public  interface OnLearnItemClickListener
    {
        void onLearnItemClick(LearnItem item, int pos);
    }

    class HolderLearn extends RecyclerView.ViewHolder
    {
        private LinearLayout layout;
        private ImageView imgIcon,imgLock,imgOffered,imgPromo;
        private TextView txtTitle,txtTag;
        private Button btnExplore;


        public HolderLearn(@NonNull View itemView) {
            super(itemView);

            this.layout = itemView.findViewById(R.id.layout);
            this.imgIcon = itemView.findViewById(R.id.imgIcon);
            this.imgLock = itemView.findViewById(R.id.imgLock);
            this.imgOffered = itemView.findViewById(R.id.imgOffered);
            this.imgPromo = itemView.findViewById(R.id.imgPromo);
            this.txtTitle = itemView.findViewById(R.id.txtTitle);
            this.txtTag = itemView.findViewById(R.id.txtTag);
            this.btnExplore = itemView.findViewById(R.id.btnExplore);


        }
    }

    class HolderNativeAd extends RecyclerView.ViewHolder
    {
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
         * The ad this holder currently shows, kept so it can be destroyed when a newer ad replaces
         * it; null until the first ad loads.
         */
        private NativeAd nativeAd;


        public HolderNativeAd(@NonNull View itemView) {
            super(itemView);
            this.nativeAdView = itemView.findViewById(R.id.nativeAdView);
            this.nativeAdViewMain = itemView.findViewById(R.id.nativeAdViewMain);
            this.ad_app_icon = itemView.findViewById(R.id.ad_app_icon);
            this.ad_headline = itemView.findViewById(R.id.ad_headline);
            this.ad_advertiser = itemView.findViewById(R.id.ad_advertiser);
            this.ad_stars = itemView.findViewById(R.id.ad_stars);
            this.ad_body = itemView.findViewById(R.id.ad_body);
            this.media_view = itemView.findViewById(R.id.media_view);
            this.ad_price = itemView.findViewById(R.id.ad_price);
            this.ad_store = itemView.findViewById(R.id.ad_store);
            this.ad_call_to_action = itemView.findViewById(R.id.ad_call_to_action);

        }
    }

}
