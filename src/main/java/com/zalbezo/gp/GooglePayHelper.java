/*
 * Runs one in-app purchase on top of IabHelper, from order creation to delivery, as a process-wide
 * singleton whose fields hold the order in progress. The constructor starts billing setup, and
 * pay() stores and checks the order, then queries inventory. inventoryListener either resumes an
 * owned purchase that carries a payload, or fetches the SKU's currency, gets a server order from
 * LoginService and launches the purchase flow with a "$"-joined payload. The result is posted to
 * the server, then consumed, and consumeListener reports success. The host must forward
 * onActivityResult, and release() drops the helper and the singleton.
 */
package com.zalbezo.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.google.IabHelper;
import com.zalbezo.gp.google.IabHelper.IabException;
import com.zalbezo.gp.google.IabResult;
import com.zalbezo.gp.google.ProductInfo;
import com.zalbezo.gp.google.ProductRegistry;
import com.zalbezo.gp.listener.OnDoneListener;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnOrderListener;
import com.zalbezo.gp.listener.OnQueryPricesListener;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.HttpUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PayRecordStore;
import com.zalbezo.gp.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称:Google支付
 */
public class GooglePayHelper {
    /**
     * Context given to the first getInstance call, used for toasts, prefs, config and package
     * queries for the singleton's whole life.
     */
    private Context context;
    /**
     * Starts as the constructor's context cast to Activity, then is replaced by each pay() call;
     * the purchase flow is launched from it.
     */
    private Activity activity;
    private static GooglePayHelper instance = null;
    /**
     * Taken from iabHelper on each queryPrices call and null until then.
     */
    private IInAppBillingService billingService;
    private int retryNum;
    /**
     * Set only by the setup callback on success; while it is false, pay() ends at once with
     * payCallback.onDone.
     */
    private boolean setupSuccess = false;
    private boolean enabled = true;
    /**
     * Optional; it is told onSuccess or onFaile through onPaySuccess and onPayFailed.
     */
    private OnGooglePayListener payListener;
    /**
     * Filled from the SKU details just before order creation and written into payload entry 9.
     */
    private String currencyCode = "";

    /**
     * This field and the ones below hold the order in progress; each pay() call overwrites them
     * and the asynchronous listeners read them later, so a second pay() before the first finishes
     * replaces the first order's data.
     */
    private String gameId;
    private String coinName;
    private String roleId;
    private String serverId;
    private String sdkUid;
    private String amount;
    private String coOrderId;
    private String ctext;
    private String productName;
    private String sku;
    /**
     * Called with onDone when pay() rejects its input or setup has not succeeded, and from
     * onPaySuccess and onPayFailed.
     */
    private OnDoneListener payCallback;

    /**
     * 1 once the constructor has run and 0 after release(); public so callers can read it.
     */
    public int state = 0;

    public void setPayListener(OnGooglePayListener payListener) {
        this.payListener = payListener;
    }

    /**
     * Only the first call's context is used; later calls return the same object whatever context
     * they pass, until release() clears the singleton.
     */
    public static GooglePayHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (GooglePayHelper.class) {
                if (instance == null) {
                    instance = new GooglePayHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * The context must be an Activity, because the cast throws ClassCastException otherwise. Setup
     * is asynchronous, so a pay() call made before its callback runs finds setupSuccess false.
     */
    public GooglePayHelper(Context context) {
        this.context = context;
        activity = (Activity) context;
        state = 1;

        LogUtil.i("base64EncodedPublicKey=  "
                + SdkConfig.getInstance(context).gmKey);
        iabHelper = new IabHelper(context, SdkConfig.getInstance(context).gmKey);

        if (!setupSuccess) {
            iabHelper.startSetup(new IabHelper.SetupListener() {
                @Override
                public void onSetupFinished(IabResult result) {
                    LogUtil.d("Setup finished");

                    // On failure setupSuccess stays false, so every later pay() on this object
                    // ends at once with payCallback.onDone.
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        showToast("Problem setting up in-app billing: " + result);
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (iabHelper == null)
                        return;

                    // IAB is fully set up. Now, let's get an inventory of stuff that we own.
                    LogUtil.d("Setup successful. Querying inventory.");
                    setupSuccess = true;
                    try {
                        // Runs the same inventoryListener that pay() uses, reading whatever the
                        // sku field holds at that moment.
                        iabHelper.queryInventoryAsync(inventoryListener);
                    } catch (IabException e) {
                        showToast("Error querying inventory. Another async operation in progress.");
                    }
                }
            });
        }
    }


    /**
     * Nothing is bought here: the method records the order, checks it and starts an inventory
     * query, and the rest runs in inventoryListener and the callbacks after it.
     */
    public void pay(Activity activity, String serverId, String roleId, String sdkUid,
                    final String productName, String amount, String coOrderId, final String sku,
                    String ctext, OnDoneListener payCallback) {

        this.payCallback = payCallback;
        this.activity = activity;
        // gameId and coinName come from SdkConfig rather than from the caller; coinName is
        // SdkConfig's currencyCode and becomes payload entry 1.
        gameId = SdkConfig.getInstance(context).gameId;
        coinName = SdkConfig.getInstance(context).currencyCode;
        this.productName = productName;
        this.roleId = roleId;
        this.sdkUid = sdkUid;
        this.amount = amount;
        this.coOrderId = coOrderId;
        this.serverId = serverId;
        this.ctext = ctext;
        this.sku = sku;

        LogUtil.d("sku" + this.sku);
        LogUtil.d("Gameid: " + gameId + "roleId:" + roleId + " sdkUid:"
                + sdkUid + " serverId:" + serverId + " coOrderId:" + coOrderId
                + " amount:" + amount + " product:" + productName + "coin"
                + coinName + "Ctext" + ctext + "");

        // A sku of "0" counts as missing, the same as null or empty.
        if (TextUtils.isEmpty(sku) || sku.equals("0")) {
            if (this.payCallback != null) {
                this.payCallback.onDone();
            }
            Toast.makeText(context, "sku不能为0或则NULL", Toast.LENGTH_SHORT).show();
            return;
        }

        // productName and ctext are not checked here; an empty ctext is replaced later, when the
        // payload is built.
        if (TextUtils.isEmpty(roleId)
                || TextUtils.isEmpty(sdkUid)
                || TextUtils.isEmpty(serverId)
                || TextUtils.isEmpty(coOrderId)
                || TextUtils.isEmpty(amount)) {
            if (this.payCallback != null) {
                this.payCallback.onDone();
            }
            Toast.makeText(context, "请检查参数类型是否正确", Toast.LENGTH_SHORT).show();
            return;

        }

        // Detects the Play Store by package name; when it is absent, pay() returns without calling
        // payCallback or payListener.
        if (isPlayStoreInstalled()) {

            // Purchases always begin with an inventory query, so an earlier purchase of this sku
            // that is still owned and carries a payload is resubmitted rather than bought again.
            if (setupSuccess) {
                try {
                    iabHelper.queryInventoryAsync(inventoryListener);
                } catch (IabException e) {
                    showToast("Error querying inventory. Another async operation in progress.");
                }
            } else {
                // Setup has not succeeded: payCallback is told the attempt is done, but
                // payListener gets no onFaile.
                if (this.payCallback != null) {
                    this.payCallback.onDone();
                }
            }

        }
    }


    /**
     * Set by the constructor and nulled by release(); the billing listeners check it first and
     * quit when it is null, so their callbacks arriving after release() are dropped.
     */
    IabHelper iabHelper;

    void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.InventoryListener inventoryListener = new IabHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             ProductRegistry registry) {
            LogUtil.d("Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                showToast("Failed to query inventory: " + result);
                onPayFailed();
                return;
            }
            // An owned product is resumed only when it carries a payload; in every other case,
            // including a sku that is not owned, a new order is started.
            final ProductInfo purchase = registry.getProduct(sku);
            if (purchase != null && hasPurchaseData(purchase)) {

                LogUtil.d(" inventory query go to callback pay");
                handlePurchaseResult(purchase);

            } else {

                ArrayList<String> skuLists = new ArrayList<>();
                skuLists.add(sku);
                // queryPrices calls this listener synchronously, before it returns. It does not
                // call it at all when the billing service is missing or the call throws
                // RemoteException.
                queryPrices(skuLists, new OnQueryPricesListener() {

                    @Override
                    public void querySuccess(ArrayList<String> responseList) {

                        LogUtil.d("querySuccess");
                        // An empty DETAILS_LIST ends the attempt with onPayFailed.
                        int num = responseList.size();
                        if (num == 0) {
                            onPayFailed();
                            LogUtil.i("queryFaile" + " responseList 为 0 ");
                            return;
                        }

                        // Only one sku is requested, so the list normally has one entry; each
                        // entry would otherwise start its own server order and purchase flow.
                        Iterator<String> it = responseList.iterator();
                        while (it.hasNext()) {
                            try {
                                JSONObject object = new JSONObject(it.next());
                                // getString throws when the key is absent; the catch below only
                                // prints the stack trace, so no callback fires for that entry.
                                currencyCode = object.getString("price_currency_code");
                                PrefsUtil.put(context, "currency_code", currencyCode);
                                LogUtil.d("currency_code" + currencyCode);

                                // createOrder receives the order fields from pay(), and its result
                                // JSON supplies the server order ids used in the payload.
                                LoginService.getInstance().createOrder(context, gameId, serverId, roleId, sdkUid, productName,
                                        amount, coOrderId, sku, coinName, ctext, new OnOrderListener() {
                                            @Override
                                            public void onError() {
                                                onPayFailed();
                                            }

                                            @Override
                                            public void onSuccess(String result) {
                                                try {
                                                    JSONObject object = new JSONObject(result);
                                                    String status = object.optString("status");
                                                    String code = object.optString("code");
                                                    String msg = object.optString("message");
                                                    // Only status "1" together with code "100" counts as
                                                    // success; optString turns absent keys into "",
                                                    // which fails this test. Any other pair reports
                                                    // failure and shows the server message.
                                                    if (status.equals("1") && code.equals("100")) {
                                                        String data = object.optString("data");
                                                        // data holds a nested JSON object; its ey_order_id
                                                        // and cp_order_id are read as strings and are empty
                                                        // when absent.
                                                        JSONObject dataObj = new JSONObject(data);

                                                        String ey_order_id = dataObj.optString("ey_order_id");
                                                        String cp_order_id = dataObj.optString("cp_order_id");
                                                        String dataSku = dataObj.optString("sku");
                                                        String dataAomunt = dataObj.optString("amount");

                                                        // An empty server amount or sku falls back to
                                                        // pay()'s own value; for example, data {"sku":""}
                                                        // keeps the caller's sku.
                                                        if (ZalbeZoUtil.isNullOrEmpty(dataAomunt)) {
                                                            dataAomunt = amount;
                                                        }

                                                        if (ZalbeZoUtil.isNullOrEmpty(dataSku)) {
                                                            dataSku = sku;
                                                        }

                                                        // The last entry must not be empty: String.split
                                                        // drops trailing empty strings, so an empty ctext
                                                        // would leave 11 entries and reading entry 11 in
                                                        // sendOrderToServer would throw.
                                                        if (ZalbeZoUtil.isNullOrEmpty(ctext)) {
                                                            ctext = "ctext";
                                                        }

                                                        // Twelve entries joined by $ in a fixed order that
                                                        // sendOrderToServer reads back by index: 0 gameId, 1
                                                        // coinName, 2 serverId, 3 roleId, 4 sdkUid, 5
                                                        // amount, 6 productName, 7 cp_order_id, 8 sku, 9
                                                        // currencyCode, 10 ey_order_id, 11 ctext. A $ inside
                                                        // any value shifts every later index. Example:
                                                        // g1$USD$s1$r1$u1$100$Gems$c1$gem100$USD$e1$ctext.
                                                        String payLoad = gameId + "$" + coinName + "$" + serverId
                                                                + "$" + roleId + "$" + sdkUid + "$" + dataAomunt + "$"
                                                                + productName + "$" + cp_order_id + "$" + dataSku
                                                                + "$" + currencyCode + "$" + ey_order_id + "$" + ctext;
                                                        try {
                                                            // Request code 10001 must reach iabHelper through
                                                            // onActivityResult, otherwise purchaseListener is
                                                            // never called.
                                                            iabHelper.launchPurchaseFlow(activity,
                                                                    dataSku, 10001, purchaseListener,
                                                                    payLoad);

                                                        } catch (IabException e) {
                                                            // A launch error is only printed; neither
                                                            // payListener nor payCallback hears of it.
                                                            e.printStackTrace();
                                                        }

                                                    } else {
                                                        onPayFailed();
                                                        Toast.makeText(activity, "" + msg, Toast.LENGTH_SHORT)
                                                                .show();
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                        }
                                );
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void queryFaile() {
                        onPayFailed();
                        LogUtil.i("queryFaile");
                    }
                });

                LogUtil.d("Initial inventory query finished; enabling main UI.");
            }
        }
    };


    /**
     * Asks the bound billing service directly for in-app SKU details at API version 3.
     * RESPONSE_CODE 0 passes DETAILS_LIST, a list of JSON strings, to querySuccess, and any other
     * code calls queryFaile. When iabHelper or its service is null, or the call throws
     * RemoteException, the listener is never called.
     */
    public void queryPrices(ArrayList<String> skuList, OnQueryPricesListener listener) {

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        if (iabHelper != null) {

            if (iabHelper != null) {
                // The service reference is taken fresh from iabHelper on each call.
                billingService = iabHelper.getService();
            }
            if (billingService != null) {

                try {
                    Bundle skuDetails = billingService.getSkuDetails(3, context.getPackageName(),
                            "inapp", querySkus);
                    int response = skuDetails.getInt("RESPONSE_CODE");

                    if (response == 0) {
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        listener.querySuccess(responseList);
                    } else {
                        LogUtil.d("reNum========" + retryNum);
                        listener.queryFaile();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The host Activity must forward its results here. When handleActivityResult takes the result
     * the method returns; results it does not take, and any exception, end here with nothing else
     * done.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtil.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        try {

            // Pass on the activity result to the helper for handling
            if (iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                LogUtil.d("onActivityResult handled by IABUtil.");
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * getInstalledPackages(0) lists the packages visible to this app, and the check looks for the
     * Play Store package among their names.
     */
    private boolean isPlayStoreInstalled() {
        List<String> packageNames = new ArrayList<String>();
        List<PackageInfo> list = getInstalledPackages(context);
        for (int i = 0; i < list.size(); i++) {
            PackageInfo pn = list.get(i);
            packageNames.add(pn.packageName);
        }

        return packageNames.contains("com.android.vending");
    }












    /**
     * Called when the purchase screen returns. A failed result reports onPayFailed, and a purchase
     * without a payload only shows a toast with no listener call. Anything else goes to the server
     * the same way as a resumed purchase.
     */
    IabHelper.PurchaseListener purchaseListener = new IabHelper.PurchaseListener() {

        @Override
        public void onPurchaseFinished(IabResult result, ProductInfo purchase) {
            LogUtil.d("Purchase finished: " + result + ", purchase: "
                    + purchase);


            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) {
                return;
            }

            if (result.isFailure()) {

                onPayFailed();
                return;
            }
            if (!hasPurchaseData(purchase)) {
                showToast("Error purchasing. Authenticity verification failed.");
                return;
            }
            LogUtil.d("Purchase successful.");
            handlePurchaseResult(purchase);

        }
    };

    /**
     * Both the inventory path and purchaseListener end here, and a null purchase counts as
     * failure.
     */
    private void handlePurchaseResult(ProductInfo purchase) {

        if (purchase == null) {
            onPayFailed();
            LogUtil.i("purchase null ");
            return;
        }
        sendOrderToServer(purchase);

    }


    /**
     * True whenever the payload is non-null, even an empty one; the purchase itself must not be
     * null.
     */
    boolean hasPurchaseData(ProductInfo purchase) {
        if (purchase.getPayload() != null) {
            return true;
        } else {
            return false;
        }
    }

    // Called when consumption is complete
    IabHelper.ConsumeListener consumeListener = new IabHelper.ConsumeListener() {
        // Consumption is the last step: only its success reports onPaySuccess, and each branch
        // that consumes a purchase leads here.
        @Override
        public void onConsumeFinished(ProductInfo purchase, IabResult result) {
            LogUtil.d("Consumption finished. Purchase: " + purchase
                    + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) {
                return;
            }

            if (result.isSuccess()) {
                LogUtil.d("Consumption successful. Provisioning.");
                onPaySuccess();
            } else {
                onPayFailed();

                LogUtil.d("Consumption faile ");
            }
        }
    };

    /**
     * After this, billing listeners that still fire see iabHelper as null and return without
     * reporting. The singleton is cleared, while this object's other fields keep their values.
     */
    public void release() {
        state = 0;
        if (iabHelper != null)
            iabHelper = null;
        // the next getInstance (after EyouSDK.onDestroy and a new sdkInitialize) sets billing up again
        instance = null;
    }

    /**
     * Copies PackageManager's list, fetched with flags 0, into a new ArrayList.
     */
    public static List<PackageInfo> getInstalledPackages(Context context) {
        List<PackageInfo> ret = new ArrayList<PackageInfo>();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> list = packageManager.getInstalledPackages(0);
        for (int i = 0; i < list.size(); i++) {
            PackageInfo pi = list.get(i);
            ret.add(pi);
        }
        return ret;
    }

    /**
     * Reports a finished Google purchase to the game server by splitting the payload back into the
     * fields that inventoryListener encoded. The fields are posted along with the purchase's order
     * id, signature, original JSON, package name and receipt token. The purchase is consumed only
     * after handleServerResponse accepts it, so after a failure it stays owned and the next
     * inventory query for the same sku submits it again.
     */
    private void sendOrderToServer(final ProductInfo purchase) {

        String payload = purchase.getPayload();

        final String[] payData = payload.split("\\$");

        if (!(payData.length < 0 && payData.length > 12)) {

            // A payload with no $ splits into exactly one element, the whole string; for example,
            // "abc" gives ["abc"], and such a purchase is consumed with no server call.
            if (payData.length == 1) {

                try {
                    iabHelper.consumeAsync(purchase, consumeListener);
                } catch (IabException e) {
                    showToast("Error consuming gas. Another async operation in progress.");
                }
                return;
            } else {

                LogUtil.d("payData.length" + payData.length);
                String clientId = payData[0];
                String coinName = payData[1]; // 币种
                String serverId = payData[2];
                String roleId = payData[3];
                String sdkUid = payData[4];
                String amount = payData[5];
                String productName = payData[6];
                String coOrderId = payData[7];
                String sku = payData[8];
                // Entry 10 is ey_order_id and entry 9 is the currency code, which matches the
                // order in which the payload is built.
                String ey_order_id = payData[10];
                String currencypayCode = payData[9]; //货币类型
                String ctext = payData[11];

                LogUtil.d("payAmout" + amount);
                LogUtil.d("payload" + payload);
                LogUtil.d("purchase ==================sku:" + purchase.getSku());
                LogUtil.d("CurrencyCode=============+" + currencypayCode);

                // The "" prefix turns whatever PrefsUtil returns into a String; an absent id gives
                // "".
                String hdid = "" + PrefsUtil.get(context, "android_device_id", "");

                // 实例化Map对象
                Map<String, String> places = new HashMap<String, String>();

                // 存入对象
                places.put("Success", "1");
                places.put("Mode", "1");
                places.put("Coin", coinName);
                places.put("Product", productName);
                places.put("Uid", roleId);
                places.put("Amount", amount);
                places.put("Coorderid", coOrderId);
                // The sku and the Google order id come from the purchase itself, not from the
                // payload.
                places.put("Sku", purchase.getSku());
                places.put("Lnid", sdkUid);
                places.put("Client_id", clientId);
                places.put("Isfix", "0");
                places.put("Gorid", purchase.getOrderId());
                places.put("ServerId", serverId);
                places.put("Ctext", ctext);
                places.put("hdid", hdid);
                // 购买货币类型
                places.put("tax",ZalbeZoUtil.getCurrencyCode(currencypayCode));
                places.put("CurrencyPayCode", currencypayCode);
                places.put("signture", purchase.getSignature());
                places.put("OriginalJson", purchase.getOriginalJson());
                places.put("package_name",purchase.getPackageName());
                places.put("receipt_token",purchase.getReceiptToken());
                places.put("pay_account_region",ZalbeZoUtil.getCurrencyCode(currencypayCode));
                places.put("ey_order_id",ey_order_id);

                // 拼接参数
                String params = ZalbeZoUtil.spliceParam(places);

                // The whole parameter string is sent as the single form field order_info.
                HashMap<String, String> params2 = new HashMap<>();
                params2.put("order_info", params);

                // 调用httpUtil请求httpPost
                HttpUtil.post(SdkConfig.getInstance(context).getBaseUrl()
                        + SdkConfig.getInstance(context).googlePayCallbackPath, params2, new HttpCallback() {
                    @Override
                    public void onSuccess(String arg2, int SECOND_REQUEST) {
                        // The second argument is ignored; only the response body is checked.
                        handleServerResponse(arg2, purchase);
                    }

                    @Override
                    public void onFailure(Call arg1, Exception arg2, int arg3) {
                        // Failure leaves the purchase unconsumed, so the next pay() for the same
                        // sku finds it in inventory and posts it again.
                        onPayFailed();
                        LogUtil.d("SECOND_REQUEST Call" + arg1 + "Exception " + arg2.toString() + "arg2 " + arg3);
                        LogUtil.d("支付成功，提交服务器失败,尝试重新请求");
                        Toast.makeText(context, MResource.getIdByName(context, "string",
                                "network_error_request_again"), Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }
        } else {
            Toast.makeText(context, "paydata length error " + payData.length, Toast.LENGTH_SHORT).show();
            try {
                iabHelper.consumeAsync(purchase, consumeListener);
            } catch (IabException e) {
                showToast("Error consuming gas. Another async operation in progress.");
            }
            return;
        }

    }

    /**
     * 处理服务器返回的数据。
     *
     * @param data 服务器返回数据
     */
    private void handleServerResponse(String data, ProductInfo purchase) {

        // A null or blank body counts as failure, and the purchase is not consumed.
        if (data != null && !"".equals(data.trim())) {

            LogUtil.d("服务器返回数据 : " + data);
            try {

                JSONObject jObject = new JSONObject(data);
                String status = jObject.optString("status");

                String msg = jObject.optString("message");
                String code = jObject.optString("code");

                // Status "1" alone counts as credited; code is not checked on this branch.
                if (status.equals("1")) {

                    Toast.makeText(context, MResource.getIdByName(context, "string",
                            "successful_recharge"), Toast.LENGTH_SHORT).show();
                    String payLoad = purchase.getPayload().toString();
                    String[] payData = payLoad.split("\\$");

                    if (payData.length < 0 && payData.length > 12) {

                        Toast.makeText(context, "paydata length error " + payData.length, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The record key joins payload entries 3, 2 and 4 with underscores and stores
                    // entry 5 as the amount; for example, g1$USD$s1$r1$u1$100$... gives the key
                    // r1_s1_u1 and the amount 100.
                    String serverId = payData[2];
                    String userID = payData[3];
                    String roleID = payData[4];
                    String amount = payData[5];

                    PayRecordStore.getInstance().save(context,userID+"_"+serverId+"_"+roleID,amount,
                            "googlePay");

                    LogUtil.v("请求成功    mHelper是否为空: " + (iabHelper == null));
                    try {
                        // Consuming after the server accepts the purchase lets consumeListener
                        // report onPaySuccess.
                        iabHelper.consumeAsync(purchase, consumeListener);
                    } catch (IabException e) {
                        showToast("Error consuming gas. Another async operation in progress.");
                    }

                } else {

                    // Any other status reports failure first. For codes 409 and 466 the purchase
                    // is still consumed, so if consumption succeeds, consumeListener also calls
                    // onPaySuccess and payCallback.onDone runs a second time. Other codes leave
                    // the purchase owned so it is resubmitted later.
                    onPayFailed();
                    Toast.makeText(context, code + ":" + msg, Toast.LENGTH_SHORT)
                            .show();

                    if (code.equals("409")) {

                        LogUtil.i("服务端已加过元宝");
                        try {
                            iabHelper.consumeAsync(purchase,
                                    consumeListener);
                        } catch (IabException e) {
                            showToast("Error consuming gas. Another async operation in progress.");
                        }
                    } else if (code.equals("466")) {
                        LogUtil.i("黑名单支付失败");
                        try {
                            iabHelper.consumeAsync(purchase,
                                    consumeListener);
                        } catch (IabException e) {
                            showToast("Error consuming gas. Another async operation in progress.");
                        }
                    }
                }

            } catch (Exception e) {

                // A JSON or other exception is only printed; no listener is called and the
                // purchase stays unconsumed.
                e.printStackTrace();
            }
        } else {

            Toast.makeText(
                    context,
                    MResource.getIdByName(context, "string", "request_order_error"), Toast.LENGTH_LONG)
                    .show();
            onPayFailed();
        }
    }


    /**
     * payListener may be null. payCallback.onDone runs on both success and failure, so it tells
     * callers that the attempt ended, but not how.
     */
    private void onPaySuccess() {
        if (payListener != null) {
            payListener.onSuccess();
        }

        if (payCallback != null) {
            payCallback.onDone();
        }
    }

    private void onPayFailed() {
        if (payListener != null) {
            payListener.onFaile();
        }
        if (payCallback != null) {
            payCallback.onDone();
        }
    }
}
