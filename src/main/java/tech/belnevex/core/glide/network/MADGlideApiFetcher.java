/*
 * Glide fetcher that gets image bytes through Engine.resourceApi rather than opening its own HTTP
 * connection. loadData copies the GlideUrl headers into JSON, adds the local auth token and a
 * stage-type marker, and issues a GET. The response is used as soon as the call returns. A
 * non-empty body is wrapped in a ByteArrayInputStream and handed to Glide; anything else is
 * reported to Glide as an IOException. The stream is kept in a field so that cleanup, which Glide
 * calls after decoding, can close it.
 */
package tech.belnevex.core.glide.network;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import tech.belnevex.core.Engine;
import tech.belnevex.core.utils.MADPLogger;

import worker.ApiResponse;

public class MADGlideApiFetcher implements DataFetcher<InputStream> {
    private static final String TAG = "glide::MADGlideApiFetcher";

    private final GlideUrl url;
    /**
     * Set only on a successful load; it stays null after a failure, so cleanup then has nothing to
     * close.
     */
    private InputStream inputStream;

    public MADGlideApiFetcher(GlideUrl url) {
        MADPLogger.d(TAG, "request by api:: url = " + url);
        this.url = url;
    }

    @Override
    public void cancel() {
        MADPLogger.d(TAG, "cancel::imgUrl = [" + url.toStringUrl() + "]");
    }

    @Override
    public void cleanup() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        MADPLogger.d(TAG, "cleanup::imgUrl = [" + url.toStringUrl() + "]");
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // REMOTE tells Glide the bytes came from outside the device, which Glide weighs when it
        // chooses what to keep in its disk cache.
        return DataSource.REMOTE;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        MADPLogger.d(TAG, "loadData::imgUrl = [" + url.toStringUrl() + "]");

        //在headers中增加参数
        JSONObject headers = new JSONObject(url.getHeaders());
        try {
            headers.put("X-AuthToken-Local", Engine.getAuthToken());
            headers.put("stage-type", "weex");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String headerInfo = headers.toString();

        ApiResponse response = Engine.resourceApi(url.toStringUrl(), "GET", "", headerInfo, true);

        // Only a non-empty body reaches Glide; no answer or an empty body fails the load.
        if (response != null && response.getBody() != null && response.getBody().length > 0) {
            MADPLogger.d(TAG, "loadData::body.length = [" + response.getBody().length + "]");

            inputStream = new ByteArrayInputStream(response.getBody());
            callback.onDataReady(inputStream);
        } else {
            MADPLogger.d(TAG, "loadData::response.body is null");
            callback.onLoadFailed(new IOException("no body for " + url.toStringUrl()));
        }
    }
}
