/*
 * Holds the SDK's settings in one process-wide instance. getInstance creates it lazily, bound to
 * the application context, and initConfig fills every field from a properties file in the app's
 * assets. Fields stay null until initConfig runs, and a key absent from the file leaves its field
 * null.
 */
package com.zalbezo.gp.config;

import android.content.Context;

import com.zalbezo.gp.utils.LogUtil;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings: game id and secret, game type, billing key, currency, and the Eyou server's base URL and
 * paths, read by initConfig from the shipped assets/eyou_config.properties.
 */
public class SdkConfig {
    private static final String CONFIG_FILE = "eyou_config.properties";
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static SdkConfig instance;

    private final Context context;
    private String baseUrl;

    public String gameId;
    public String clientSecret;
    public String gmKey;
    public String currencyCode;
    public String initPath;
    public String registerPath;
    public String loginPath;
    public String googleLoginPath;
    public String facebookLoginPath;
    public String facebookUserPath;
    public String accountInfoPath;
    public String roleInfoPath;
    public String serviceInfoPath;
    public String imTokenPath;
    public String createOrderPath;
    public String googlePayCallbackPath;
    public String sharePath;
    public String gameType;

    private SdkConfig(Context context) {
        // Keeping the application context rather than the caller's stops this static singleton
        // from holding on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two instances; later calls
     * ignore their context argument and return the first instance.
     */
    public static synchronized SdkConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SdkConfig(context);
        }
        return instance;
    }

    /**
     * May be called again; each call re-reads the file and overwrites every field, setting to null
     * any key that is now missing.
     */
    public void initConfig() {
        Properties p = new Properties();
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            p.load(in);
            in.close();
        } catch (Exception e) {
            LogUtil.e("read " + CONFIG_FILE + " failed: " + e);
        }
        // baseUrl is reached only through getBaseUrl, while the paths and the other settings are
        // public fields.
        baseUrl = p.getProperty("baseUrl");
        gameId = p.getProperty("gameId");
        clientSecret = p.getProperty("clientSecret");
        gmKey = p.getProperty("gmKey");
        currencyCode = p.getProperty("currencyCode");
        initPath = p.getProperty("initPath");
        registerPath = p.getProperty("registerPath");
        loginPath = p.getProperty("loginPath");
        googleLoginPath = p.getProperty("googleLoginPath");
        facebookLoginPath = p.getProperty("facebookLoginPath");
        facebookUserPath = p.getProperty("facebookUserPath");
        accountInfoPath = p.getProperty("accountInfoPath");
        roleInfoPath = p.getProperty("roleInfoPath");
        serviceInfoPath = p.getProperty("serviceInfoPath");
        imTokenPath = p.getProperty("imTokenPath");
        createOrderPath = p.getProperty("createOrderPath");
        googlePayCallbackPath = p.getProperty("googlePayCallbackPath");
        sharePath = p.getProperty("sharePath");
        gameType = p.getProperty("gameType");
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
