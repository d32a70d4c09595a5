/*
 * Glide model loader that takes every GlideUrl and serves it through MADGlideApiFetcher, so image
 * requests go through the engine's resource API. Glide asks the nested factory for a loader, calls
 * handles on it, then buildLoadData to get a fetcher for each request.
 */
package tech.belnevex.core.glide.network;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import tech.belnevex.core.utils.MADPLogger;

public class MADGlideApiUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private static final String TAG = "glide::MADGlideApiUrlLoader";

    @Override
    public boolean handles(@NonNull GlideUrl model) {
        return canHandle(model);
    }

    public boolean canHandle(@NonNull GlideUrl model) {
        MADPLogger.d(TAG, "url = [" + model + "]");
        // Accepts every URL, so the scheme or host never keeps a request away from this loader.
        return true;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
        return createLoadData(model, width, height, options);
    }

    public LoadData<InputStream> createLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
        MADPLogger.d(TAG, "model = [" + model + "], width = [" + width + "], height = [" + height + "], options = [" + options + "]");

        // The GlideUrl serves as both the source key and the fetcher's input. Width, height and
        // options are only logged and do not change the request.
        return new LoadData<>(model, new MADGlideApiFetcher(model));
    }

    public static class MADGlideApiUrlLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        public MADGlideApiUrlLoaderFactory() {
            MADPLogger.d(TAG, "Factory");
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            MADPLogger.d(TAG, "multiFactory = [" + multiFactory + "]");

            // The loader holds no state, so a fresh instance per build call costs nothing to share
            // or discard.
            return new MADGlideApiUrlLoader();
        }

        @Override
        public void teardown() {
            // Only logs, since the factory holds nothing to release.
            MADPLogger.d(TAG, "teardown");
        }
    }
}
