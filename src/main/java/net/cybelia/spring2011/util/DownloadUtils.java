/*
 * Keeps one shared OkHttp client that downloads a URL into a file off the main thread and reports
 * the outcome on the main thread. download enqueues the request; OkHttp's callback either forwards
 * the IOException or writes a successful body through SaveUtils.writeInputStreamToFile. Both
 * outcomes are posted through mDelivery to the caller's Callback. The path helpers map a URL's
 * last segment to a file under NormalUtils.getImageRoot.
 */
package net.cybelia.spring2011.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadUtils {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DownloadUtils mInstance;
    private OkHttpClient mOkHttpClient;
    private Handler mDelivery;
    private Context mContext;

    private DownloadUtils(Context context) {
        mContext = context;
        mOkHttpClient = new OkHttpClient();
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * Only the Context from the first call is kept; the arguments of later calls are ignored.
     */
    public static DownloadUtils getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DownloadUtils.class) {
                if (mInstance == null) {
                    mInstance = new DownloadUtils(context);
                }
            }
        }
        return mInstance;
    }

    public final void download(String url, final File imageFile, final Callback callback) {

        final Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue returns at once, and the callbacks below run on an OkHttp thread, not the
        // caller's.
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                sendFailureCallback(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream inputStream = null;
                boolean result = false;
                // An error status (404, 500, ...) saves nothing: its body is no image.
                if (response != null && response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        inputStream = responseBody.byteStream();
                        if (inputStream != null) {
                            result = SaveUtils.writeInputStreamToFile(mContext, inputStream, imageFile, true);
                        }
                    }
                }
                // result is false when the status is not successful, when the body or stream is
                // missing, or when the write fails.
                sendResponseCallback(result, callback);
            }
        });
    }

    private void sendFailureCallback(final IOException e, final Callback callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    private void sendResponseCallback(final boolean result, final Callback callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResponse(result);
                }
            }
        });
    }

    public String getFilePathByUrl(String url) {
        return getFilePathByFileName(getNameByUrl(url));
    }

    public String getFilePathByFileName(String filename) {
        File imageRoot = NormalUtils.getImageRoot();
        if (!imageRoot.exists()) {
            imageRoot.mkdirs();
        }
        return new File(imageRoot, filename).getAbsolutePath();
    }

    public String getNameByUrl(String url) {
        if (null != url) {
            int start = url.lastIndexOf("/");
            if (start != -1) {
                return url.substring(start + 1, url.length());
            }
        }
        return null;
    }

    /**
     * Both methods are invoked on the main thread through mDelivery; a null Callback simply drops
     * the outcome.
     */
    public interface Callback {
        void onFailure(IOException exception);

        void onResponse(boolean result);
    }
}
