package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.StandInGoogle;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Stand-in for Play services' advertising id client (not the real library): answers the id set with
 * {@link StandInGoogle#setAdvertisingId}; without one it throws, as on a device without Play
 * services.
 */
public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // The real call throws IllegalStateException on the main thread; this one doesn't.
        String id = StandInGoogle.getAdvertisingId();
        if (id == null) {
            throw new GooglePlayServicesNotAvailableException();
        }
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
