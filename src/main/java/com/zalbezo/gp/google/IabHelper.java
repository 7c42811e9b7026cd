/*
 * Wraps the Play Store billing service for in-app products. startSetup binds the service and
 * checks support, and queryInventoryAsync, launchPurchaseFlow and consumeAsync then call the bound
 * service, so setup must have connected first. The three operations share one asyncOperation slot
 * claimed by startAsync and released by endAsync; starting one while another holds the slot throws
 * IabException. Query and consume run on a new thread and post their listener to the main thread,
 * while a purchase waits for the activity to pass its result to handleActivityResult. Purchase
 * data is checked against the RSA public key before it is reported as owned or successful.
 */
package com.zalbezo.gp.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * In-app billing (API version 3) over the Play Store's IInAppBillingService: binds the service, lists
 * the owned products, starts the buy flow and consumes purchases. One asynchronous operation runs at a
 * time; listeners are called on the main thread.
 */
public class IabHelper {
    private static final int API = 3;
    private static final String INAPP = "inapp";
    /**
     * Same value as the service's own code 3, so getResponseDesc reports it as "Billing
     * unavailable".
     */
    private static final int BILLING_UNAVAILABLE = 3;
    // the helper's own codes, below the service's
    private static final int REMOTE_EXCEPTION = -1001;
    /**
     * The helper codes run consecutively down from -1001, and getResponseDesc indexes its helper
     * array by -1001 - code, so a new code must extend both the run and the array in the same
     * order.
     */
    private static final int BAD_RESPONSE = -1002;
    private static final int VERIFICATION_FAILED = -1003;
    private static final int SEND_INTENT_FAILED = -1004;
    private static final int USER_CANCELLED = -1005;
    private static final int UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int MISSING_TOKEN = -1007;
    private static final int UNKNOWN_ERROR = -1008;

    private final Context context;
    private final String publicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when the connection comes up and cleared on disconnect; it is null before setup
     * connects.
     */
    private IInAppBillingService service;
    /**
     * Name of the running operation, or null when the slot is free; it is read and written only
     * inside the synchronized startAsync and endAsync.
     */
    private String asyncOperation;
    /**
     * requestCode and purchaseListener are stored by launchPurchaseFlow so that
     * handleActivityResult can recognise its own result.
     */
    private int requestCode;
    private PurchaseListener purchaseListener;

    /** Another asynchronous operation is still running. */
    public static class IabException extends Exception {
        IabException(String message) {
            super(message);
        }
    }

    public interface SetupListener {
        void onSetupFinished(IabResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(IabResult result, ProductRegistry registry);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(IabResult result, ProductInfo purchase);
    }

    public interface ConsumeListener {
        void onConsumeFinished(ProductInfo purchase, IabResult result);
    }

    /** base64PublicKey: the app's billing key, which checks each purchase's signature. */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public IInAppBillingService getService() {
        return service;
    }

    /**
     * The result normally arrives later through onServiceConnected, but if bindService fails the
     * listener is called at once on the caller's thread; a code of 0 means billing is ready.
     */
    public void startSetup(final SetupListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Asks whether API version 3 supports the "inapp" type for this package; 0
                    // means it is supported and any other value is passed on as the service's
                    // code.
                    int response = service.isBillingSupported(API, context.getPackageName(), INAPP);
                    listener.onSetupFinished(new IabResult(response,
                            response == 0 ? "Setup successful." : "In-app billing v3 not supported."));
                } catch (RemoteException e) {
                    listener.onSetupFinished(new IabResult(REMOTE_EXCEPTION, "Remote exception during setup."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the service if needed, and a false return means no matching
        // service could be bound.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Throws IabException immediately if another operation holds the slot; otherwise the listener
     * is called exactly once on the main thread with the registry, which may be partly filled when
     * the result is an error.
     */
    public void queryInventoryAsync(final InventoryListener listener) throws IabException {
        startAsync("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ProductRegistry registry = new ProductRegistry();
                IabResult result;
                try {
                    int response = queryPurchases(registry);
                    result = new IabResult(response, response == 0 ? "Inventory refresh successful." : "Error refreshing inventory.");
                } catch (RemoteException e) {
                    result = new IabResult(REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(BAD_RESPONSE, "Error parsing purchase data.");
                }
                // The slot is freed before the listener is posted, so the callback can start the
                // next operation, such as a consume, without hitting IabException.
                endAsync();
                final IabResult done = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(done, registry);
                    }
                });
            }
        }).start();
    }

    // Owned in-app products, page by page; returns the service's response code.
    private int queryPurchases(ProductRegistry registry) throws RemoteException, JSONException {
        // A null token asks for the first page, and each reply's continuation token asks for the
        // next; an empty or absent token ends the loop.
        String token = null;
        do {
            Bundle owned = service.getPurchases(API, context.getPackageName(), INAPP, token);
            int response = responseCode(owned.get("RESPONSE_CODE"));
            if (response != 0) {
                return response;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are parallel, with signature i covering data i; one bad
            // signature stops with VERIFICATION_FAILED, and the products added before it stay in
            // the registry.
            for (int i = 0; i < data.size(); i++) {
                if (!verified(data.get(i), signatures.get(i))) {
                    return VERIFICATION_FAILED;
                }
                registry.addProduct(new ProductInfo(INAPP, data.get(i), signatures.get(i)));
            }
            token = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(token));
        return 0;
    }

    /** The result comes back through the activity's onActivityResult to handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseListener listener,
                                   String extraData) throws IabException {
        startAsync("launchPurchaseFlow");
        try {
            Bundle buy = service.getBuyIntent(API, context.getPackageName(), sku, INAPP, extraData);
            int response = responseCode(buy.get("RESPONSE_CODE"));
            if (response != 0) {
                endAsync();
                listener.onPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // Stored before the buy screen starts so the result can be matched even if it returns
            // quickly.
            this.requestCode = requestCode;
            purchaseListener = listener;
            act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            endAsync();
            listener.onPurchaseFinished(new IabResult(SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            endAsync();
            listener.onPurchaseFinished(new IabResult(REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
        }
    }

    /** Returns false for results of other requests. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The null-listener check also ignores a second result for the same request code once the
        // first has been delivered.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        // The listener is cleared and the slot freed before the callback, so the callback may
        // start a new operation.
        purchaseListener = null;
        endAsync();
        if (data == null) {
            listener.onPurchaseFinished(new IabResult(BAD_RESPONSE, "Null data in purchase result."), null);
            return true;
        }
        // A RESPONSE_CODE missing from the extras, or no extras at all, counts as 0 through
        // responseCode.
        int response = responseCode(data.getExtras() == null ? null : data.getExtras().get("RESPONSE_CODE"));
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // With RESULT_OK, code 0 and data present, the purchase is parsed and verified. With
        // RESULT_OK otherwise, the service's code is reported, or UNKNOWN_ERROR when the code is 0
        // but the data is missing; for example, code 7 is reported as 7. A cancel gives
        // USER_CANCELLED, and any other result code gives UNKNOWN_PURCHASE_RESPONSE.
        if (resultCode == Activity.RESULT_OK && response == 0 && purchaseData != null) {
            try {
                // The data is parsed before it is verified, so malformed JSON is reported as
                // BAD_RESPONSE whatever the signature.
                ProductInfo purchase = new ProductInfo(INAPP, purchaseData, signature);
                if (verified(purchaseData, signature)) {
                    listener.onPurchaseFinished(new IabResult(0, "Success"), purchase);
                } else {
                    listener.onPurchaseFinished(new IabResult(VERIFICATION_FAILED, "Signature verification failed."), null);
                }
            } catch (JSONException e) {
                listener.onPurchaseFinished(new IabResult(BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new IabResult(response != 0 ? response : UNKNOWN_ERROR, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new IabResult(USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new IabResult(UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Consuming releases an owned in-app product so it can be bought again. An empty purchaseToken
     * yields MISSING_TOKEN without calling the service, and the listener is always posted to the
     * main thread.
     */
    public void consumeAsync(final ProductInfo purchase, final ConsumeListener listener) throws IabException {
        startAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                String token = purchase.getReceiptToken();
                try {
                    if (TextUtils.isEmpty(token)) {
                        result = new IabResult(MISSING_TOKEN, "No purchase token for " + purchase.getSku());
                    } else {
                        int response = service.consumePurchase(API, context.getPackageName(), token);
                        result = new IabResult(response, (response == 0 ? "Consumed " : "Error consuming ") + purchase.getSku());
                    }
                } catch (RemoteException e) {
                    result = new IabResult(REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
                }
                endAsync();
                final IabResult done = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, done);
                    }
                });
            }
        }).start();
    }

    /**
     * The check and the set happen under one lock, so two threads cannot both claim the free slot.
     */
    private synchronized void startAsync(String operation) throws IabException {
        if (asyncOperation != null) {
            throw new IabException("Can't start " + operation + ": " + asyncOperation + " is in progress.");
        }
        asyncOperation = operation;
    }

    private synchronized void endAsync() {
        asyncOperation = null;
    }

    // SHA1withRSA signature of the purchase data under the app's public key
    private boolean verified(String data, String signature) {
        // The base64 X.509 key is decoded on every call, and the signature is checked over the
        // UTF-8 bytes of the exact JSON string; any exception while decoding or verifying yields
        // false instead of propagating.
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            check.update(data.getBytes("UTF-8"));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    // A missing code means OK; the service may send it as an int or a long.
    private static int responseCode(Object code) {
        // Casting to Number covers both Integer and Long before narrowing to int.
        return code == null ? 0 : ((Number) code).intValue();
    }

    /**
     * Codes 0 to 8 index the service names, for example 7 gives "7:Item already owned". Codes
     * -1001 to -1008 map through -1001 - code, for example -1003 gives index 2 and
     * "-1003:Verification failed". Any other code, such as 9 or -1009, gives "Unknown".
     */
    public static String getResponseDesc(int code) {
        String[] service = {"OK", "User canceled", "Service unavailable", "Billing unavailable",
                "Item unavailable", "Developer error", "Error", "Item already owned", "Item not owned"};
        String[] helper = {"Remote exception", "Bad response", "Verification failed", "Send intent failed",
                "User cancelled", "Unknown purchase response", "Missing token", "Unknown error"};
        if (code >= 0 && code < service.length) {
            return code + ":" + service[code];
        }
        if (code <= -1001 && code > -1001 - helper.length) {
            return code + ":" + helper[-1001 - code];
        }
        return code + ":Unknown";
    }
}
