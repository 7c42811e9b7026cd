package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's sharer (not the real SDK): holds the share result type.
 */
public interface Sharer {

    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
