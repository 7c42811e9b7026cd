package com.valrovan.sdk.platform;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.ThridPartyPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the platforms by class name: the default ValroVan platform, and the channel platform that
 * FusionSdkContext.channel (ln_channel) names.
 */
public class PlatformCreater {
    private static final String DEFAULT_PLATFORM = "com.valrovan.sdk.platform.ValroVanPlatform";
    private static final Map<String, String> CHANNEL_PLATFORMS = new HashMap<String, String>();

    static {
        CHANNEL_PLATFORMS.put("eyou", "com.valrovan.sdk.platform.EyouSdkPlatform");
    }

    public static ThridPartyPlatform createDefaultPlatform() {
        return create(DEFAULT_PLATFORM);
    }

    /** null when the channel has no platform in this build. */
    public static ThridPartyPlatform createPlatform() {
        return create(CHANNEL_PLATFORMS.get(FusionSdkContext.channel));
    }

    private static ThridPartyPlatform create(String className) {
        try {
            return (ThridPartyPlatform) Class.forName(className).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
