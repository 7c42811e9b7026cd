package com.google.android.gms.common;

/**
 * Stand-in for Play services' "not available" exception (not the real library).
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
}
