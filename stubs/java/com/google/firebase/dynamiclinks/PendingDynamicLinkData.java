// Stand-in for Firebase dynamic links: the deep link is the "link" parameter of a long link, or
// the opened link itself.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri opened) {
        String deep = opened.isHierarchical() ? opened.getQueryParameter("link") : null;
        link = deep == null ? opened : Uri.parse(deep);
    }

    public Uri getLink() {
        return link;
    }
}
