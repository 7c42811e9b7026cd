/*
 * execute runs on the caller's thread: it calls onStart, may show a dialog, registers the task in
 * a shared set, then hands send to a thread pool. send tries the hosts in order and skips to the
 * next one on a non-2xx status or an IOException. The first body it gets goes to parse. parse and
 * error both post to the main looper, where finish drops the task from the set and closes the
 * dialog before the listener runs. stopAllHttpTask walks that set, flagging each task and
 * cancelling its current call.
 */
package com.valrovan.sdk.oknet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.ln.Gson;
import com.google.gson.ln.JsonElement;
import com.google.gson.ln.JsonObject;
import com.google.gson.ln.JsonParser;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.exception.ValroVanFusionException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts a request's fields as a form to each of its hosts in turn (Host header = lnHost when set)
 * until one answers, parses the JSON body into Class&lt;T&gt; with gson and reports on the main
 * thread. A body whose "code" is not 0 is an error with that code and its "msg"; no host
 * answering is -1, a body that is not the JSON expected -2, a task stopped by stopAllHttpTask -3.
 * Shows a loading dialog while running when asked to and the context is an Activity.
 */
public class OkHttpAsyncTask<T> {
    /**
     * One shared client. Each host gets a client derived through newBuilder, which keeps the
     * shared connection pool and changes only the timeouts.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Holds tasks between execute and finish. Every access locks the set itself, which
     * stopAllHttpTask also does.
     */
    private static final Set<OkHttpAsyncTask<?>> RUNNING = new HashSet<OkHttpAsyncTask<?>>();

    private final IResponse<T> mResponse;
    private final Class<T> mClass;
    private final Context mContext;
    private final boolean mShowLoading;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mCancelAble;
    private ProgressDialog mLoading;
    /**
     * These are volatile because stopAllHttpTask writes them from another thread while send reads
     * them on a worker.
     */
    private volatile boolean mStopped;
    private volatile Call mCall;

    public OkHttpAsyncTask(IResponse<T> response, Class<T> clazz, Context context) {
        this(response, clazz, context, false);
    }

    public OkHttpAsyncTask(IResponse<T> response, Class<T> clazz, Context context, boolean showLoading) {
        mResponse = response;
        mClass = clazz;
        mContext = context;
        mShowLoading = showLoading;
    }

    /** Whether the loading dialog can be cancelled by the user. */
    public void setCancelAble(boolean cancelAble) {
        mCancelAble = cancelAble;
    }

    /** Sends the first request given. Call on the main thread. */
    public void execute(BaseRequest... requests) {
        // Only the first request is used. An empty call throws here, before onStart.
        final BaseRequest request = requests[0];
        if (mResponse != null) {
            mResponse.onStart();
        }
        // A dialog needs a live Activity, so with any other Context, or a finishing Activity, the
        // task runs without one.
        if (mShowLoading && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            mLoading = new ProgressDialog(mContext);
            mLoading.setMessage(string("lnfusion_loading"));
            mLoading.setCancelable(mCancelAble);
            mLoading.show();
        }
        synchronized (RUNNING) {
            // The task is registered before the worker starts, so stopAllHttpTask can flag it even
            // before its first call exists.
            RUNNING.add(this);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                send(request);
            }
        });
    }

    /** Stops every running task; each reports error -3. */
    public static void stopAllHttpTask() {
        synchronized (RUNNING) {
            for (OkHttpAsyncTask<?> task : RUNNING) {
                // A task whose call is still null is only flagged. send checks the flag before
                // each host, so it stops before making the next connection.
                task.mStopped = true;
                Call call = task.mCall;
                if (call != null) {
                    call.cancel();
                }
            }
        }
    }

    private void send(BaseRequest request) {
        FormBody.Builder form = new FormBody.Builder();
        // The form is built once and reused for every host, so each retry posts the same fields.
        for (Map.Entry<String, String> param : request.toParams().entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        FormBody body = form.build();
        for (HostList.Host host : request.getHosts()) {
            if (mStopped) {
                break;
            }
            Request.Builder builder = new Request.Builder().url(host.url + request.getApiUrl()).post(body);
            // An empty lnHost is treated like null, and the URL's own host is used.
            if (host.lnHost != null && host.lnHost.length() > 0) {
                builder.header("Host", host.lnHost);
            }
            OkHttpClient client = CLIENT.newBuilder().connectTimeout(host.timeout, TimeUnit.SECONDS)
                    .readTimeout(host.timeout, TimeUnit.SECONDS).build();
            String text;
            try {
                mCall = client.newCall(builder.build());
                Response response = mCall.execute();
                try {
                    // A non-2xx answer counts as a failed host: the body is not read, the finally
                    // still closes the response, and the next host is tried.
                    if (!response.isSuccessful()) {
                        continue;
                    }
                    text = response.body().string();
                } finally {
                    response.close();
                }
            } catch (IOException e) {
                // A cancelled call also ends up here; the next pass of the loop sees mStopped and
                // breaks.
                e.printStackTrace();
                continue;
            }
            // The first host that returns a body ends the loop, even if that body then fails to
            // parse; later hosts are not tried.
            parse(text);
            return;
        }
        // Reached only when no host produced a body. Example: with two hosts, where the first
        // times out and the second answers 500 and nothing was stopped, the result is error -1.
        if (mStopped) {
            error(new ValroVanFusionException(-3, string("lnsdk_http_cancel"), request.getApiUrl(), null));
        } else {
            error(new ValroVanFusionException(-1, string("lnsdk_http_connect_error"), request.getApiUrl(), null));
        }
    }

    private void parse(String text) {
        final T result;
        try {
            JsonObject json = new JsonParser().parse(text).getAsJsonObject();
            JsonElement code = json.get("code");
            // A missing code counts as success. Example: {"code":12,"msg":"x"} reports error 12
            // with message x. A code that is not a number throws and becomes -2.
            if (code != null && code.getAsInt() != 0) {
                JsonElement msg = json.get("msg");
                error(new ValroVanFusionException(code.getAsInt(), msg == null ? "" : msg.getAsString(), text, null));
                return;
            }
            // gson fills mClass's fields by name from the whole object, so result types hold the
            // payload in a field named data.
            result = new Gson().fromJson(json, mClass);
        } catch (RuntimeException e) {
            error(new ValroVanFusionException(-2, string("lnsdk_http_json_error"), text, e));
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // finish runs first, so the task has left RUNNING and the dialog is gone by the
                // time onComplete is called.
                finish();
                if (mResponse != null) {
                    mResponse.onComplete(result);
                }
            }
        });
    }

    private void error(final ValroVanFusionException e) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                finish();
                if (mResponse != null) {
                    mResponse.onError(e);
                }
            }
        });
    }

    private void finish() {
        synchronized (RUNNING) {
            RUNNING.remove(this);
        }
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    private String string(String name) {
        // Looks the string up by resource name in the app's own package. An unknown name gives id
        // 0, and getString then throws.
        return mContext.getString(mContext.getResources().getIdentifier(name, "string", mContext.getPackageName()));
    }
}
