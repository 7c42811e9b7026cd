package com.google.android.gms.common;

/**
 * Stand-in for Play services' "repairable" exception (not the real library). The stand-in never
 * throws it; callers catch it.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
