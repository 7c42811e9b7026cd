package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Store's in-app billing v3 service (not the real store). Products and owned
 * purchases are kept in memory (static, shared by all instances); a purchase is unpaid (the user
 * cancels) unless a test's own call {@code setPays(true)}.
 * <p>
 * Test use (Robolectric):
 * <pre>
 * StandInBillingService.addProduct("gem_1", "US$0.99", "USD");
 * StandInBillingService.setPays(true);                      // leave out for "user cancelled"
 * Intent bind = new Intent(StandInBillingService.BIND_ACTION).setPackage(StandInBillingService.STORE_PACKAGE);
 * StandInBillingService service = Robolectric.setupService(StandInBillingService.class);
 * ComponentName store = new ComponentName(StandInBillingService.STORE_PACKAGE, StandInBillingService.class.getName());
 * shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, store, service.onBind(bind));
 * </pre>
 * The bind Intent must equal (Intent.filterEquals) the one the billing helper binds with; the
 * connection is then made when the main looper runs. The buy
 * PendingIntent opens nothing under Robolectric; after the SDK has launched the purchase, the test
 * takes what the store screen would return, {@link #buyResultCode()} and {@link #buyResult()}, and
 * hands them to the SDK's onActivityResult(10001, ..). When paying, that makes the purchase owned,
 * signed (SHA1withRSA) with the stand-in store's key, whose public half {@link #PUBLIC_KEY} is what
 * the app's billing key setting must hold to verify it.
 */
public class StandInBillingService extends Service {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";
    /** The action of the buy Intent inside the BUY_INTENT PendingIntent. */
    public static final String BUY_ACTION = "com.android.vending.billing.PURCHASE";
    /** The stand-in store's public key (base64 X.509), as the developer console shows an app's key. */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCYVvOr18Zs8MbTA7Yby72whDOo5iN3GPRpi95O1mklE09omqVJBP1hfLzl6dGi8uSD7pkVKRm7LRVxNM6FhUydxlthvI94t8PZYaEo+dL1Tio2XKVKF8/+Xx2kmx0spa4gQI0BM8zoFSKpI6atuhbmxfEQssezTkPTuzRq02HmrwIDAQAB";
    private static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgGXZwVAASoY94gRvuxdlpXFpeqGkcPDZ6quY9nL6UmX8x5EdHSWH8rymPnN/VM9sCWi2xNg7LUwcKWaFrjjOES8nvIUKI2WB9L2s0x9a9kohFd39cYNZtSkyDfHf/1xDcHmJNenhoRUoWCnvCsQKkvrhv93EriV1TUwi5FHU5K1WRzWBasmIeBRKFURmTEBbNPoLXwgse/gvasGywuITWy9xLxfAKc6VonIHlmWqS4LV1HDPFLMbUag20tz3bMJTLxOI7/pGNPSn5JPM4VQCLxRLM04gDyF08az3aNTCvQf/bQsOm/1blM9Pnx5Edxxiud195JDNRBXXSA5N4bm1PpqE5ufsYdVtjXn2g7lbXNOWFyq42snfDd599N0X3SmdJhDIGNX2DkdFR/jhmAwynwFYXe78ibqN9yKNBdYtfgOoZMEhMIxn8A/5xNycbJxHuwBVHHl8CkQ2IA8I4QNmm/mgzHYLx0dH+4wWXSqyHh7zRaSi7hiErb+ocRnxlN1tvGWWbPnxQQgXnfrTCrXSnY7vql7GxPFUQGehAcklTaIX5v97xx4brKSJaVCIrmjv0peiq6GKVWvWP4WwFtXd7yrue4h3HUZc0C1eVtD3KLGvRO/NTkhVdRUoUM3sYugoH0MXfUvM/zittLRoe9vJeRJgessLfldkRKeANPmFNlwAb08zxbeJGgUxTFirswhhAxKm7av6yciTdJvKShNFLYP7Dt+bXfvoUXRmGWJfRpp0TRl2274kq7qxUlrJFaCK5uQDO9z6V//qRrv5nTpCp4gTeuqdJoDnp4X";

    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_DEVELOPER_ERROR = 5;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final Map<String, JSONObject> PRODUCTS = new LinkedHashMap<>();
    /** Owned purchases by purchase token, each {type, data (JSON text), signature}. */
    private static final Map<String, String[]> PURCHASES = new LinkedHashMap<>();
    private static boolean pays;
    private static String[] pendingBuy;
    private static int lastBuyResultCode = Activity.RESULT_CANCELED;
    private static Intent lastBuyResult;

    /** Adds (or replaces) an in-app product with its display price and ISO currency code. */
    public static synchronized void addProduct(String sku, String price, String currencyCode) {
        try {
            JSONObject details = new JSONObject();
            details.put("productId", sku);
            details.put("type", "inapp");
            // No price_amount_micros is put in the details, unlike the real store's SKU details,
            // so code reading that field finds none here.
            details.put("price", price);
            details.put("price_currency_code", currencyCode);
            details.put("title", sku);
            details.put("description", sku);
            PRODUCTS.put(sku, details);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Whether the user pays (true) or cancels (false, the default) on the store's buy screen. */
    public static synchronized void setPays(boolean paying) {
        pays = paying;
    }

    /** Forgets products, purchases, the pending buy and the pay setting. */
    public static synchronized void reset() {
        PRODUCTS.clear();
        PURCHASES.clear();
        pays = false;
        pendingBuy = null;
        lastBuyResultCode = Activity.RESULT_CANCELED;
        lastBuyResult = null;
    }

    /** The result code the buy screen returns for the last getBuyIntent (RESULT_OK only when paying). */
    public static synchronized int buyResultCode() {
        buyResult();
        return lastBuyResultCode;
    }

    /**
     * The data Intent the buy screen returns for the last getBuyIntent, or null if none was asked:
     * RESPONSE_CODE 0 with INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE when paying (the purchase is
     * then owned), RESPONSE_CODE 1 (user cancelled) otherwise. Asking again gives the same answer.
     */
    public static synchronized Intent buyResult() {
        if (pendingBuy == null) {
            return lastBuyResult;
        }
        String packageName = pendingBuy[0];
        String sku = pendingBuy[1];
        String type = pendingBuy[2];
        String payload = pendingBuy[3];
        pendingBuy = null;
        Intent result = new Intent();
        if (!pays) {
            result.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
            lastBuyResultCode = Activity.RESULT_CANCELED;
            lastBuyResult = result;
            return result;
        }
        try {
            String token = UUID.randomUUID().toString();
            JSONObject data = new JSONObject();
            data.put("orderId", "GPA." + UUID.randomUUID().toString().substring(0, 18));
            data.put("packageName", packageName);
            data.put("productId", sku);
            data.put("purchaseTime", System.currentTimeMillis());
            data.put("purchaseState", 0);
            data.put("developerPayload", payload);
            data.put("purchaseToken", token);
            String json = data.toString();
            String signature = sign(json);
            PURCHASES.put(token, new String[]{type, json, signature});
            result.putExtra("RESPONSE_CODE", RESULT_OK);
            result.putExtra("INAPP_PURCHASE_DATA", json);
            result.putExtra("INAPP_DATA_SIGNATURE", signature);
            lastBuyResultCode = Activity.RESULT_OK;
        } catch (Exception e) {
            result.putExtra("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            lastBuyResultCode = Activity.RESULT_OK;
        }
        lastBuyResult = result;
        return result;
    }

    private static String sign(String data) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT)));
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    private static String skuOf(String json) {
        try {
            return new JSONObject(json).getString("productId");
        } catch (JSONException e) {
            return null;
        }
    }

    private static String packageOf(String json) {
        try {
            return new JSONObject(json).getString("packageName");
        } catch (JSONException e) {
            return null;
        }
    }

    private static boolean supported(int apiVersion, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type));
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return supported(apiVersion, type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (!supported(apiVersion, type) || skus == null) {
                answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
                return answer;
            }
            ArrayList<String> details = new ArrayList<>();
            synchronized (StandInBillingService.class) {
                for (String sku : skus) {
                    JSONObject product = PRODUCTS.get(sku);
                    if (product != null && type.equals(product.optString("type"))) {
                        details.add(product.toString());
                    }
                }
            }
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            synchronized (StandInBillingService.class) {
                JSONObject product = PRODUCTS.get(sku);
                if (!supported(apiVersion, type)) {
                    answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
                    return answer;
                }
                if (product == null || !type.equals(product.optString("type"))) {
                    answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
                    return answer;
                }
                for (String[] purchase : PURCHASES.values()) {
                    if (sku.equals(skuOf(purchase[1])) && packageName.equals(packageOf(purchase[1]))) {
                        answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                        return answer;
                    }
                }
                pendingBuy = new String[]{packageName, sku, type, developerPayload};
                lastBuyResult = null;
            }
            Intent buy = new Intent(BUY_ACTION).setPackage(STORE_PACKAGE).putExtra("sku", sku);
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(StandInBillingService.this, 0, buy,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            if (!supported(apiVersion, type)) {
                answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
                return answer;
            }
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (StandInBillingService.class) {
                for (String[] purchase : PURCHASES.values()) {
                    if (type.equals(purchase[0]) && packageName.equals(packageOf(purchase[1]))) {
                        skus.add(skuOf(purchase[1]));
                        data.add(purchase[1]);
                        signatures.add(purchase[2]);
                    }
                }
            }
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            answer.putString("INAPP_CONTINUATION_TOKEN", null);
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (StandInBillingService.class) {
                String[] purchase = purchaseToken == null ? null : PURCHASES.get(purchaseToken);
                if (purchase == null || !packageName.equals(packageOf(purchase[1]))) {
                    return RESULT_ITEM_NOT_OWNED;
                }
                PURCHASES.remove(purchaseToken);
                return RESULT_OK;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
