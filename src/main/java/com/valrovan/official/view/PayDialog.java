/*
 * Drives one charge from the choice of channel to a paid or unpaid answer on mListener. Creating
 * the dialog loads the channels for the amount and adds a clickable row for each one. A click
 * builds the web order from the values Api.valroVanCharge passed in, closes this screen and opens
 * the order's page in PayWebDialog. When that page is dismissed, the server's order list is
 * searched for the returned order id: a match with status "1" is a success, anything else
 * ERROR_UNPAID. Errors from the channel or order request show a toast, close the screen and pass
 * the server's code on.
 */
package com.valrovan.official.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.dto.OrderListResponse;
import com.valrovan.official.dto.OrderResponse;
import com.valrovan.official.dto.PayChannelListResponse;
import com.valrovan.official.oknet.NetMsgHandler;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.vo.PayResult;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.ResourcesUtil;

/**
 * The pay screen (layout ln4_py): the pay channels of /V4/order/payment, one row each
 * (ln4_py_selector). The chosen one makes the web order (/V4/order/webpay) and opens its page
 * (PayWebDialog); when the page closes, /V4/order/lists tells whether that order was paid.
 */
public class PayDialog extends Dialog {
    /** onFailure codes: the user closed the pay screen; the order was not paid. */
    public static final int ERROR_CANCEL = -103;
    /**
     * Also reported when the order is missing from the list that check() fetches.
     */
    public static final int ERROR_UNPAID = -104;

    private final Context mContext;
    private final String mOrderId;
    private final String mGoodName;
    private final long mAmount;
    private final String mServerNo;
    private final String mRoleId;
    private final String mRoleName;
    private final String mRoleLevel;
    private final String mExtension;
    /**
     * Told of each outcome: cancel, a request error, an unpaid order or a paid one.
     */
    private final CallbackHelper.OnChargeListener mListener;
    /**
     * Set in onCreate; string() and addChannel rely on it, so neither may run before the dialog is
     * created.
     */
    private ResourcesUtil mRes;
    private LinearLayout mChannelLayout;

    public PayDialog(Context context, String orderId, String goodName, long amount, String serverNo, String roleId,
                     String roleName, String roleLevel, String extension, CallbackHelper.OnChargeListener listener) {
        super(context);
        mContext = context;
        mOrderId = orderId;
        mGoodName = goodName;
        mAmount = amount;
        mServerNo = serverNo;
        mRoleId = roleId;
        mRoleName = roleName;
        mRoleLevel = roleLevel;
        mExtension = extension;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRes = ResourcesUtil.get();
        // As in the login screen, this must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mRes.getLayout("ln4_py"));
        ((TextView) findViewById(mRes.getId("ln4_py_info_goodname_txt"))).setText(mGoodName);
        ((TextView) findViewById(mRes.getId("ln4_py_info_amount_txt"))).setText(String.valueOf(mAmount));
        mChannelLayout = (LinearLayout) findViewById(mRes.getId("ln4_py_scroll_layout"));
        findViewById(mRes.getId("ln4_py_close_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // Only cancel() reports ERROR_CANCEL; the dismiss() calls in order and fail do not fire
        // it, so moving on to the web page is not taken as a cancel.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mListener.onFailure(ERROR_CANCEL, string("ln4_webview_pay_cancel"));
            }
        });
        // Channels are fetched each time the dialog is created, for this amount; an empty list
        // leaves no rows, so closing is the only way out.
        new OkHttpAsyncTask<PayChannelListResponse>(new IResponse<PayChannelListResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(PayChannelListResponse t) {
                for (PayChannelListResponse.Channel channel : t.data) {
                    addChannel(channel);
                }
            }

            @Override
            public void onError(ValroVanFusionException e) {
                fail(e);
            }
        }, PayChannelListResponse.class, mContext).execute(NetMsgHandler.createGetPayChannelRequest(mAmount));
    }

    private void addChannel(final PayChannelListResponse.Channel channel) {
        // Inflated with the list as parent but not attached, so its layout params suit the
        // LinearLayout; addView attaches it afterwards.
        TextView row = (TextView) LayoutInflater.from(mContext).inflate(mRes.getLayout("ln4_py_selector"), mChannelLayout, false);
        row.setText(channel.name);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row orders with its own channel's paytype, and the same paytype later goes
                // into PayResult.
                order(channel.paytype);
            }
        });
        mChannelLayout.addView(row);
    }

    private void order(final String payType) {
        new OkHttpAsyncTask<OrderResponse>(new IResponse<OrderResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(final OrderResponse t) {
                // The pay screen closes first, with no cancel callback, and the web page takes
                // over.
                dismiss();
                PayWebDialog page = new PayWebDialog(mContext, t.data.url);
                page.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Checks the server's order id from this answer, not the game's mOrderId;
                        // whether the page closes by its button or the back key, this runs.
                        check(t.data.order_id, payType);
                    }
                });
                page.show();
            }

            @Override
            public void onError(ValroVanFusionException e) {
                fail(e);
            }
        }, OrderResponse.class, mContext, true).execute(NetMsgHandler.createWebOrderRequest(mOrderId, mGoodName,
                mAmount, payType, mServerNo, mRoleId, mRoleName, mRoleLevel, mExtension));
    }

    /** Whether the order is paid, from the newest orders. */
    private void check(final String orderId, final String payType) {
        new OkHttpAsyncTask<OrderListResponse>(new IResponse<OrderListResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(OrderListResponse t) {
                // Only the orders in this one answer are searched; an order missing from it, or
                // with a status other than "1", ends as ERROR_UNPAID with the ln4_py_fail text.
                for (OrderListResponse.Order order : t.data) {
                    if (order.order_id.equals(orderId) && "1".equals(order.status)) {
                        PayResult result = new PayResult();
                        // The amount reported is the one that was asked for, not one read from the
                        // order.
                        result.setAmount(mAmount);
                        result.setPayIdentify(payType);
                        mListener.onSuccess(result);
                        return;
                    }
                }
                mListener.onFailure(ERROR_UNPAID, string("ln4_py_fail"));
            }

            @Override
            public void onError(ValroVanFusionException e) {
                // A failed check reports the request's own code, not ERROR_UNPAID.
                mListener.onFailure(e.getErrorCode(), e.getMessage());
            }
        }, OrderListResponse.class, mContext, true).execute(NetMsgHandler.createGetOrderListRequest(1, 10));
    }

    /**
     * Used for channel and order request errors: show a toast, close without a cancel callback,
     * then report.
     */
    private void fail(ValroVanFusionException e) {
        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        dismiss();
        mListener.onFailure(e.getErrorCode(), e.getMessage());
    }

    /**
     * Resolves a string resource by its name, such as ln4_py_fail, through ResourcesUtil; it needs
     * mRes, so it works only after onCreate.
     */
    private String string(String name) {
        return mRes.getResources().getString(mRes.getString(name));
    }
}
