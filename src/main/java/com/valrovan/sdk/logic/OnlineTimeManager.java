package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

/**
 * Uploads the role's online time (/sdk/user/online), fed by OnlineTimeTask.
 */
public class OnlineTimeManager {
    /** type of an upload made while the game runs */
    private static final int TYPE_ONLINE = 1;
    private static OnlineTimeManager sInstance;

    /** Told by OnlineTimeTask every interval, with the seconds online since the last call. */
    public interface TimeoutListener {
        /**
         * onlineTime is in whole seconds rounded down. For example, 59 999 ms arrives as 59.
         */
        void uploadTime(long onlineTime);
    }

    /**
     * This is a lazy singleton, and synchronized means two threads never create two instances.
     */
    public static synchronized OnlineTimeManager getInstance() {
        if (sInstance == null) {
            sInstance = new OnlineTimeManager();
        }
        return sInstance;
    }

    /**
     * Every upload is sent as TYPE_ONLINE. listener may be null, in which case the outcome is not
     * reported.
     */
    public void upload(Context context, IResponse<UploadOnlineResponse> listener, String roleId, String serverId, long onlineTime) {
        new OkHttpAsyncTask<UploadOnlineResponse>(listener, UploadOnlineResponse.class, context)
                .execute(NetMsgHandler.createUploadOnlineRequest(roleId, serverId, onlineTime, TYPE_ONLINE));
    }
}
