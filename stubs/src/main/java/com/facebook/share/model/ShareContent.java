package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's share content base type (not the real SDK).
 */
public abstract class ShareContent {
}
