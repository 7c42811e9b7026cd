package com.valrovan.sdk.platform;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.ThridPartyPlatform;

/**
 * Creates the platforms: the default ValroVan platform, and the channel platform that
 * FusionSdkContext.channel (ln_channel) names.
 */
public class PlatformCreater {

    /**
     * Always builds a new instance, so callers keep their own reference rather than sharing one.
     */
    public static ThridPartyPlatform createDefaultPlatform() {
        return new ValroVanPlatform();
    }

    /** null for a channel without a platform. */
    public static ThridPartyPlatform createPlatform() {
        // Compared with equals on the literal, so a null channel gives null instead of throwing.
        if ("eyou".equals(FusionSdkContext.channel)) {
            return new EyouSdkPlatform();
        }
        return null;
    }
}
