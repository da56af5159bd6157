/*
 * Holds process-wide mutable static settings for ads, pricing, referral, billing product ids and
 * language, which other classes read and write. It also has helpers that build HTML for display:
 * GetContent wraps CSS and text into a page, and ModifyCss enlarges each px font size by 0, 2 or 4
 * according to searchFrag. Both GetTranslatedContent overloads add a Google Translate script and a
 * shimmer placeholder, but only when LANGUAGE_CODE is not "en". The script's callback reveals the
 * hidden content once translation finishes. LANGUAGE_CODE must be set before these helpers run, as
 * FndDummyActivity does at start.
 */
package com.dorvotor.rer.chest.xray.fndbas;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.dorvotor.rer.chest.xray.fndbas.objects.FndCustomMessage;
import com.dorvotor.rer.chest.xray.fndbas.objects.FndResolution;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FndConfig {

    public static boolean IS_TABLET = false;

    public static FndResolution RESOLUTION;

    // Google Monitization Status
    public static boolean ADMOB_BANNER = true;
    public static boolean ADMOB_NATIVE = true;
    public static boolean ADMOB_INTERSTITIAL = true;
    public static boolean ADMOB_REWARDS = true;
    public static boolean ADMOB_APP_OPEN = true;
    public static boolean SHOW_MONTHLY_SUBSCRIPTION = true;
    public static boolean SHOW_YEARLY_SUBSCRIPTION = true;
    public static int ADMOB_NATIVE_INTERVAL = 7;

    // Firebase Token for Versions
    public static String FIREBASE_TOKEN = "";

    // Referral Program
    public static int REFERRER_COUNT = 0;
    public static boolean REFERRAL_PROGRAM = false;
    /**
     * Set by FndDummyActivity from the text after the last '=' of a resolved dynamic link.
     */
    public static String REFERRER = "";
    public static String REFERRAL_CODE = "";

    public static int LOGINS_FOR_RATE_APP = 5;
    public static int FREE_PREMIUM_DAYS = 7;
    public static int FREE_PREMIUM_TOKENS = 50;
    public static int REWARD_AD_TOKENS = 1;
    public static int REWARD_REFERRER_TOKENS = 5;
    public static int OFFER_EXPIRES_IN = 0;
    public static int CURRENT_TOKENS = 0;

    public static double INAPP_LIFETIME_PRICE;

    public static double SUBSCRIPTION_YEARLY_PRICE;
    public static double SUBSCRIPTION_MONTHLY_PRICE;

    public static double INAPP_LIFETIME_GIFT_PRICE;
    public static double INAPP_LIFETIME_SEASONAL_PRICE;

    public static GoogleSignInAccount mGoogleSignInAccount;

    public static String WEBSITE_URL = "https://vendor.example/";
    /**
     * Name of the preferences file; FndBaseFragment.GetPurchased reads its PURCHASED key.
     */
    public static String SHARED_PREFERENCE = "RERXRAY";
    public static String FIREBASE_SHARE_LINK = "https://links.vendor.example/?link=http://www.apps.vendor.example?code=";
    public static String SHARE_LINK = "";
    public static String WHATSAPP_URL = "";
    public static String YOUTUBE_URL = "";
    /**
     * Any value other than "en" makes both GetTranslatedContent overloads add translation markup,
     * and FndDummyActivity subscribes to the topic "app_" plus this code.
     */
    public static String LANGUAGE_CODE = "en";
    public static String BILLING_CURRENCY = "";
    public static String OFFER_IAP = "";
    public static String OFFER_TOPIC = "";
    public static String OFFER_SUBTOPIC = "";
    public static String SUBSCRIPTION_MSG = "";

    public static String ACCESS_URL = "https://apps.vendor.example/android/apps/xray/1.2/fnd_index.php";

    public static boolean MAIN_LOADED = false;
    public static boolean APP_BOTTOM_BANNER = false;
    public static boolean DIRECT_PURCHASE_FLOW = false;
    public static boolean LOAD_REWARD_AD = false;
    public static boolean GOOGLE_REVIEW_ENABLED = false;
    public static boolean CHAT_ENABLED = false;
    public static boolean SS_ENABLED = false;

    // Google Play Credentials
    public static String INAPP_LIFETIME_SKU = "lifetime";
    public static String INAPP_LIFETIME_SEASONAL_SKU = "seasonal_lifetime";
    public static String INAPP_LIFETIME_GIFT_SKU = "gift_lifetime";
    public static String SUBSCRIPTION_YEARLY_SKU = "yearly";
    public static String SUBSCRIPTION_MONTHLY_SKU = "monthly";

    public static FndCustomMessage CUSTOM_MESSAGE;

    /**
     * Each of the three insertions runs only if its exact tag text is found, and it uses the first
     * occurrence. Example: '<head></head><body>Hi</body>' becomes the head, the translate scripts,
     * '<body>', the shimmer div, then '<div id="myWebView" style="visibility:
     * hidden;">Hi</div></body>'. A '<body class=...>' tag does not match '<body>', yet '</body>'
     * still gets its '</div>'.
     */
    public static String GetTranslatedContent(String res) {
        if (LANGUAGE_CODE.equals("en")) {
            return res;
        }

        // Script to initialize Google Translate
        String googleTranslateScript = "<script>function gtElInit() {"
                + "var lib = new google.translate.TranslateService();"
                + "lib.translatePage('en', '" + LANGUAGE_CODE + "', function () {"
                + "document.getElementById('myWebView').style.visibility = 'visible';"
                + "document.getElementById('shimmer').style.display = 'none';"
                + "});"
                + "}</script> "
                + "<script src=\"https://translate.google.com/translate_a/element.js?cb=gtElInit&amp;hl=en-US&amp;client=wt\" type=\"text/javascript\"></script>";

        // The head insertion comes first. The inserted script contains neither '<body>' nor
        // '</body>', so the later searches still find the document's own tags.
        int index = res.indexOf("</head>");
        if (index != -1) {
            // Modify HTML content to include Google Translate script in the <head> section
            res = res.substring(0, index + "</head>".length()) + googleTranslateScript + res.substring(index + "</head>".length());
        }

        int bodyStartIndex = res.indexOf("<body>");
        if (bodyStartIndex != -1) {
            // Insert the shimmer effect and translator div just after the <body> tag
            res = res.substring(0, bodyStartIndex + "<body>".length())
                    + "<div id=\"shimmer\" class=\"shimmer\"><div class=\"shimmer-card\"></div></div>"
                    + "<div id=\"myWebView\" style=\"visibility: hidden;\">"
                    + res.substring(bodyStartIndex + "<body>".length());
        }

        int bodyEndIndex = res.indexOf("</body>");
        if (bodyEndIndex != -1) {
            // Insert the closing </div> just before the </body> tag
            res = res.substring(0, bodyEndIndex) + "</div>" + res.substring(bodyEndIndex);
        }

        return res;
    }

    /**
     * The CSS text lands between the empty head and '<body>', and description is inserted as raw
     * markup.
     */
    public static String GetContent(String css, String description, int searchFrag) {
        String html = "<html><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><head></head>";

        html = html + ModifyCss(css, searchFrag);
        html = html + "<body>";


        // Add Long Descriptions
        html = html + description;


        html = html + "</body></html>";

        return html;
    }

    /**
     * Same as the three-argument form, but it adds an extra '</head>' and places topic before
     * description.
     */
    public static String GetContent(String css, String description, String topic, int searchFrag) {
        String html = "<html><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><head></head>";

        html = html + ModifyCss(css, searchFrag);
        html = html + "</head><body> ";

        html = html + topic;
        html = html + description;


        html = html + "</body></html>";

        return html;
    }

    /**
     * Matches 'font-size:', optional whitespace, an integer and 'px;'. With searchFrag 2,
     * 'font-size: 14px;' becomes 'font-size: 18px;'; with 1 it becomes 16px; any other value keeps
     * 14. Sizes in em, with decimals or without the trailing semicolon are left alone. A digit run
     * beyond int range makes parseInt throw NumberFormatException.
     */
    public static String ModifyCss(String cssText, int searchFrag) {
        // Regular expression to find font-size values in the CSS
        String regex = "(font-size:[\\s]*)([0-9]+)(px;)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(cssText);

        StringBuffer result = new StringBuffer();

        while (matcher.find()) {
            int currentFontSize = Integer.parseInt(matcher.group(2));
            int newFontSize = currentFontSize;

            // increase font size
            if (searchFrag == 1) {
                newFontSize += 2;
            } else if (searchFrag == 2) {
                newFontSize += 4;
            }

            // Replace the old font size with the new one
            matcher.appendReplacement(result, "$1" + newFontSize + "$3");
        }

        // Append the remaining part of the string
        matcher.appendTail(result);

        return result.toString();
    }

    /**
     * Builds the page directly rather than patching existing markup. Outside English only topic
     * sits inside the hidden wrapper, and the wrapper closes before description, so description
     * shows before the translate callback runs. In English no script or wrapper is added.
     */
    public static String GetTranslatedContent(String css, String description, String topic, int searchFrag) {
        css = ModifyCss(css, searchFrag);
        String body = "<html><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><head></head>" + css;

        if (LANGUAGE_CODE.equals("en")) {
            body = body + "<body> ";
        } else {
            // Script to initialize Google Translate
            String googleTranslateScript = "<script>function gtElInit() {"
                    + "var lib = new google.translate.TranslateService();"
                    + "lib.translatePage('en', '" + LANGUAGE_CODE + "', function () {"
                    + "document.getElementById('myWebView').style.visibility = 'visible';"
                    + "document.getElementById('shimmer').style.display = 'none';"
                    + "});"
                    + "}</script> "
                    + "<script src=\"https://translate.google.com/translate_a/element.js?cb=gtElInit&amp;hl=en-US&amp;client=wt\" type=\"text/javascript\"></script>";
            // Modify HTML content to include Google Translate script in the <head> section
            body = body + googleTranslateScript + "<body> ";
            // Add the shimmer effect card
            body = body + "<div id=\"shimmer\" class=\"shimmer\">";
            body = body + "<div class=\"shimmer-card\"></div>"; // Single long card

            body = body + "</div>";
            body = body + "<div id=\"myWebView\" style=\"visibility: hidden;\">";
        }

        body = body + topic;

        // Must test the same condition as the branch above, so that '</div>' closes only a wrapper
        // that was opened.
        if (!LANGUAGE_CODE.equals("en")) {
            body = body + "</div>";
        }

        // Add Long Descriptions
        body = body + description;

        body = body + "</body></html>";

        return body;
    }
}
