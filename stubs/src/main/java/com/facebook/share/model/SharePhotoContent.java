package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's photo share content (not the real SDK). Nothing reads the photos
 * back, so it keeps none.
 */
public final class SharePhotoContent extends ShareContent {
    private SharePhotoContent() {
    }

    public static final class Builder {
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
