package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Facebook SDK's shared photo (not the real SDK). Nothing reads a photo back, so
 * it keeps no bitmap.
 */
public final class SharePhoto {
    private SharePhoto() {
    }

    public static final class Builder {
        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
