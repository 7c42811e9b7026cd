package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's sharer (not the real SDK): holds the share result type.
 */
public interface Sharer {

    final class Result {
    }
}
