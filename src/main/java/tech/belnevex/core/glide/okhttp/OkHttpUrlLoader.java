package tech.belnevex.core.glide.okhttp;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import tech.belnevex.core.glide.network.MADGlideApiFetcher;
import tech.belnevex.core.utils.MADConfig;
import tech.belnevex.core.utils.MADPLogger;

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private OkHttpClient.Builder clientBuilder;

    public OkHttpUrlLoader(@NonNull OkHttpClient.Builder clientBuilder) {
        this.clientBuilder = clientBuilder;
    }

    @Override
    public LoadData<InputStream> buildLoadData(
            @NonNull GlideUrl model, int width, int height, @NonNull Options options) {
        // Stays null when the URL cannot be parsed, which sends the load to OkHttpFetcher.
        String host = null;
        try {
            if (model.toURL() != null) {
                host = model.toURL().getHost();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MADPLogger.d("OkHttpUrlLoader::buildLoadData host =" + host);
        if (!MADConfig.usePortService && !TextUtils.isEmpty(host) && host.equals("127.0.0.1")) {
            return new LoadData<>(model, new MADGlideApiFetcher(model));
        }
        return new LoadData<>(model, new OkHttpFetcher(clientBuilder, model));
    }

    @Override
    public boolean handles(@NonNull GlideUrl model) {
        // Accepts every GlideUrl, so this loader is offered all of them.
        return true;
    }


    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        /**
         * One builder per Factory, with a 20-second connect timeout, passed to every loader it
         * builds.
         */
        private OkHttpClient.Builder clientBuilder;

        public Factory() {
            clientBuilder = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS);
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(clientBuilder);
        }

        @Override
        public void teardown() {

        }
    }


}
