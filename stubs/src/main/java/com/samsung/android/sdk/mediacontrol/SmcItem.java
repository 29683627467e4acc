// Stand-in for the Samsung media control SDK's SmcItem (the SDK is served by no registry):
// the item a player plays, made from a web content (a URL and its MIME type).
package com.samsung.android.sdk.mediacontrol;

import android.net.Uri;

public class SmcItem {

    private final WebContent mContent;

    public SmcItem(WebContent content) {
        mContent = content;
    }

    public String getTitle() {
        return mContent.mTitle;
    }

    public static class WebContent {

        private final Uri mUri;
        private final String mMimeType;
        private String mTitle;
        private String mSubTitle;
        private String mAlbumTitle;
        private int mDeliveryMode;

        public WebContent(Uri uri, String mimeType) {
            mUri = uri;
            mMimeType = mimeType;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public void setSubTitle(String subTitle) {
            mSubTitle = subTitle;
        }

        public void setAlbumTitle(String albumTitle) {
            mAlbumTitle = albumTitle;
        }

        public void setDeliveryMode(int deliveryMode) {
            mDeliveryMode = deliveryMode;
        }
    }
}
