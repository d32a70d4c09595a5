package tech.belnevex.core.glide.okhttp;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import tech.belnevex.core.Engine;
import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.utils.SslHelper;

public class OkHttpFetcher implements DataFetcher<InputStream>, Callback {

    private static final String TAG = "OkHttpFetcher";

    /**
     * Set in loadData and cleared in cleanup; onFailure and onResponse dereference it, so they
     * depend on running before cleanup.
     */
    private DataCallback<? super InputStream> callback;

    private InputStream inputStream;

    private final GlideUrl url;
    private ResponseBody responseBody;

    /**
     * Written in loadData and read by cancel; volatile so cancel sees the latest call.
     */
    private volatile Call call;

    /**
     * Shared with the loader that created this fetcher; it is only copied here and never modified.
     */
    private OkHttpClient.Builder clientBuilder;

    public OkHttpFetcher(OkHttpClient.Builder factory, GlideUrl url) {
        this.clientBuilder = factory;
        this.url = url;
        MADPLogger.d(TAG, " url = " + url);
    }

    @Override
    public void cancel() {
        // Read once into a local so the null check and the cancel act on the same call.
        Call local = call;
        if (local != null) {
            local.cancel();
        }
        MADPLogger.d(TAG, "cancel ...");
    }

    @Override
    public void cleanup() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        if (responseBody != null) {
            responseBody.close();
        }
        callback = null;
        MADPLogger.d(TAG, "cleanup ...");
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    @Override
    public void loadData(@NonNull Priority priority,
                         @NonNull final DataCallback<? super InputStream> callback) {
        MADPLogger.d(TAG, " loadData ...");
        // Local (127.0.0.1) hosts skip SSL verification, all others keep it. Each load sets this on
        // a copy of the shared builder, so parallel loads do not change each other's client.
        OkHttpClient.Builder builder = clientBuilder.build().newBuilder();
        // Stays false if parsing the URL throws, so such a URL gets verifySsl skipped as well and
        // no token header.
        boolean local = false;
        try {
            local = "127.0.0.1".equals(url.toURL().getHost());
            if (local) {
                MADPLogger.d(TAG, " loadData ... ignoreSsl " + url);
                SslHelper.ignoreSsl(builder);
            } else {
                MADPLogger.d(TAG, " loadData ... not ignoreSsl " + url);
                SslHelper.verifySsl(builder);
            }
        } catch (Exception e) {
            // The failure is only printed; the load continues with the copied builder as it is.
            e.printStackTrace();
        }
        Request.Builder requestBuilder = new Request.Builder().url(url.toStringUrl());

        // addHeader keeps earlier values of the same name instead of replacing them.
        for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.addHeader(key, headerEntry.getValue());
        }

        // The local service's token goes to the local service alone.
        if (local) {
            requestBuilder.addHeader("X-AuthToken-Local", Engine.getAuthToken());
        }

        Request request = requestBuilder.build();
        // Stored before enqueue so a fast response already finds the callback set.
        this.callback = callback;

        call = builder.build().newCall(request);
        call.enqueue(this);
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "OkHttp failed to obtain result", e);
        }
        callback.onLoadFailed(e);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // Kept even on an error status so cleanup can close it.
        responseBody = response.body();
        if (response.isSuccessful()) {
            // The declared length lets ContentLengthInputStream report a body that ends early as
            // an error.
            long contentLength =
                    Preconditions.checkNotNull(responseBody).contentLength();
            inputStream =
                    ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
            callback.onDataReady(inputStream);
        } else {
            // A non-2xx status, e.g. 404, is reported as an HttpException carrying the status
            // message and code.
            callback.onLoadFailed(new HttpException(response.message(), response.code()));
        }
    }
}
