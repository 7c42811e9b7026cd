/*
 * Builds pay-order requests and sends them to the server through one shared PayManager. order
 * wraps the caller's listener in an OkHttpAsyncTask and picks one of the two NetMsgHandler order
 * factories. It then either sends the request at once or waits until a notice dialog is closed.
 * Both paths read FusionSdkContext.initResult, so initialisation must have filled it before any
 * order is placed. The access token placed inside the request comes from that same object.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.StringUtils;

public class PayManager {

    /**
     * Created lazily on the first getInstance call, then returned to every later caller for the
     * life of the process.
     */
    private static PayManager sInstance;

    /**
     * Marked synchronized so that two threads calling at the same moment cannot each create their
     * own instance.
     */
    public static synchronized PayManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    private PayManager() {
    }

    /**
     * Creates a pay order on the server. When valroVanOrder is true the request is flagged as
     * is_lnpay "1" and channel_adver is dropped; otherwise it is sent with is_lnpay "0" and
     * channel_adver. The amount is sent as its decimal string, so 600 goes out as "600".
     */
    public void order(final Context context, final long amount, final String ext,
                      final String level, final String orderId, final String goodsName, final String roleId,
                      final String roleName, final String serverNo, final IResponse<OrderResponse> responseListener,
                      final boolean valroVanOrder, final String channel_adver) {
        // The inner listener forwards start, completion and error to responseListener. It skips
        // each call when the caller passed null, so an order can be placed without listening for
        // the result.
        final OkHttpAsyncTask<OrderResponse> orderTask = new OkHttpAsyncTask<OrderResponse>(
                new IResponse<OrderResponse>() {

                    @Override
                    public void onStart() {
                        if (responseListener != null) {
                            responseListener.onStart();
                        }
                    }

                    @Override
                    public void onComplete(OrderResponse t) {
                        if (responseListener != null) {
                            responseListener.onComplete(t);
                        }
                    }

                    @Override
                    public void onError(ValroVanFusionException e) {
                        if (responseListener != null) {
                            responseListener.onError(e);
                        }
                    }
                }, OrderResponse.class, context, true);
        orderTask.setCancelAble(true);

        // When the init result carries a non-empty pay notice, that notice is shown first. The
        // request is built and sent only inside onClose, so nothing reaches the server until the
        // user closes the dialog.
        if (!StringUtils.isEmpty(FusionSdkContext.initResult.getPayNotice())) {
            FusionNoticeDialogActivity.showNoticeDialog(context,
                    Constant.Message.GLOBAL_NOTICE,
                    FusionSdkContext.initResult.getPayNotice(),
                    new FusionNoticeDialogActivity.OnNoticeListener() {

                        @Override
                        public void onClose() {
                            if (valroVanOrder) {
                                // The request is built here, when the dialog closes, so its time
                                // field records that moment rather than the moment order was
                                // called.
                                orderTask.execute(new BaseRequest[]{NetMsgHandler
                                        .createValroVanOrderRequest(String.valueOf(amount), ext, level,
                                                orderId, goodsName, roleId, roleName, serverNo)});
                            } else {
                                orderTask.execute(new BaseRequest[]{NetMsgHandler
                                        .createOrderRequest(String.valueOf(amount), ext, level, orderId,
                                                goodsName, roleId, roleName, serverNo, channel_adver)});
                            }
                        }
                    });
        } else {
            // With no notice configured, the same choice between the two factories runs
            // immediately.
            if (valroVanOrder) {
                orderTask.execute(new BaseRequest[]{NetMsgHandler
                        .createValroVanOrderRequest(String.valueOf(amount), ext, level,
                                orderId, goodsName, roleId, roleName, serverNo)});
            } else {
                orderTask.execute(new BaseRequest[]{NetMsgHandler
                        .createOrderRequest(String.valueOf(amount), ext, level, orderId,
                                goodsName, roleId, roleName, serverNo, channel_adver)});
            }
        }
    }
}
