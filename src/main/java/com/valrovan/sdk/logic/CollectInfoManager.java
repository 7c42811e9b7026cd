/*
 * Sends a game role's data to the server. collectGameRoleInfo copies twelve values from a
 * GameRoleBean into a request and hands it to OkHttpAsyncTask, which posts it off the main thread
 * with no loading dialog.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.vo.GameRoleBean;

/**
 * Uploads the game's role data (/sdk/role/collect).
 */
public class CollectInfoManager {
    private static CollectInfoManager sInstance;

    /**
     * The instance is created lazily; synchronized stops two threads from building two instances.
     */
    public static synchronized CollectInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new CollectInfoManager();
        }
        return sInstance;
    }

    /** listener may be null. */
    public void collectGameRoleInfo(Context context, GameRoleBean role, IResponse<Object> listener) {
        // role must not be null, because its getters are called here before any request is made.
        new OkHttpAsyncTask<Object>(listener, Object.class, context).execute(NetMsgHandler.createCollectRoleRequest(
                role.getBalance(), role.getChannel(), role.getLevel(), role.getMount(), role.getPartyname(),
                role.getRoleid(), role.getRolename(), role.getServer_id(), role.getSex(), role.getSword(),
                role.getType(), role.getVip()));
    }
}
