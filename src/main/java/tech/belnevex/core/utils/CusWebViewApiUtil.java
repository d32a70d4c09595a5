package tech.belnevex.core.utils;

import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import tech.belnevex.core.Engine;

import worker.ApiResponse;

public class CusWebViewApiUtil {

    private static final String LOG_TAG = "CusWebViewApiUtil";

    public static WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        MADPLogger.d(LOG_TAG,
                "NetWork::shouldInterceptRequest::url = [" + request.getUrl() + "], host = [" + request.getUrl().getHost() + "], userInfo = [" + request.getUrl().getUserInfo() + "], method = [" + request.getMethod() + "], header = [" + request.getRequestHeaders() + "]");

        WebResourceResponse ret = null;
        if(!MADConfig.disableLocalIntercept && !TextUtils.isEmpty(request.getUrl().toString()) && !TextUtils.isEmpty(request.getUrl().getHost())){
            // Only local GET requests (or requests without a method) are served through the engine
            if ("127.0.0.1".equals(request.getUrl().getHost()) && (TextUtils.isEmpty(request.getMethod()) || (!TextUtils.isEmpty(request.getMethod()) && request.getMethod().toUpperCase().equals("GET")))) {
                String url = request.getUrl().toString();
                String header = JSON.toJSONString(request.getRequestHeaders());
                // Request headers are passed as a JSON string and the body as an empty string,
                // since only GET or method-less requests get here.
                ApiResponse response = Engine.resourceApi(url, request.getMethod(), "", header, false);
                // Stays 200 when the engine's code is empty or not a number; the parse failure is
                // only printed.
                int code = 200;
                try {
                    if (!TextUtils.isEmpty(response.getCode())) {
                        code = Integer.parseInt(response.getCode());
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Integer division picks out 300–399, e.g. 302 / 100 == 3; these are left to the
                // WebView so it can follow the redirect itself.
                if (code / 100 == 3) {
                    MADPLogger.d(LOG_TAG,
                            "NetWork::shouldInterceptRequest needRedirect::url = [" + request.getUrl() + "]" + " code = [" + code + "]");
                    return ret;
                }

                // Starts as an empty map so that a header string that cannot be parsed still
                // yields a response with no headers.
                Map<String, String> responseHeader = new HashMap<>();
                try {
                    responseHeader = JSON.parseObject(response.getHeader(), new TypeReference<Map<String, String>>() {
                    });
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                ByteArrayInputStream inputStream = null;
                if (response.getBody() != null) {
                    inputStream = new ByteArrayInputStream(response.getBody());
                }

                String extension = null;
                try {
                    // The extension keeps its dot, e.g. "/app/main.js" gives ".js", which is the
                    // key form getMimeType expects; a path without a dot leaves null, which maps
                    // to "text/html".
                    int index = request.getUrl().getPath().lastIndexOf(".");
                    if (index != -1) {
                        extension = request.getUrl().getPath().substring(index);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // The reason phrase is always "OK", whatever code the engine returned.
                ret = new WebResourceResponse(FileUtils2.getMimeType(extension), "UTF-8", code, "OK", responseHeader, inputStream);
            }
        }
        return ret;
    }
}
