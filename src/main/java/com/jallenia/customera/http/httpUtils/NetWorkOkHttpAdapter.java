/*
 * Weex HTTP adapter that sends each WXRequest by one of two paths. sendRequest first adds the
 * auth-token and stage-type headers to the request, then chooses a path. sendByPort runs the
 * request through a new OkHttp call. sendByApi goes through Engine.resourceApi. Both paths call
 * onHttpStart on the caller's thread and do the rest on a lazily created thread pool, where
 * headers, progress and the final WXResponse reach the OnHttpListener. The port path also reports
 * to an IEventReporterDelegate, which here is a shared no-op unless a subclass overrides
 * getEventReporterDelegate.
 */
package com.jallenia.customera.http.httpUtils;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;
import com.jallenia.customera.utils.SslUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

import tech.belnevex.core.Engine;
import tech.belnevex.core.utils.MADConfig;
import tech.belnevex.core.utils.MADPLogger;

import worker.ApiResponse;

public class NetWorkOkHttpAdapter implements IWXHttpAdapter {

  private static final String TAG = "NetWorkOkHttpAdapter";

  private static final String AUTH_TOKEN_HEADER = "X-AuthToken-Local";

  private static final int cpuCount = Runtime.getRuntime().availableProcessors();
  private static final int keepAliveSeconds = 30;

  /**
   * Example: with 8 processors, core = max(2, min(7, 4)) = 4 and max = 17. With 2 processors, core
   * = max(2, 1) = 2 and max = 5.
   */
  private static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
  private static final int maxPoolSize = cpuCount * 2 + 1;

  /**
   * Created on the first call to execute() and reused after that.
   */
  private ExecutorService mExecutorService;

  /**
   * One static no-op instance, shared by every adapter.
   */
  private static final IEventReporterDelegate noOpDelegate = new NoOpEventReporterDelegate();

  /**
   * A SynchronousQueue stores nothing, so each task needs an idle or a new thread. Once
   * maxPoolSize threads are busy, the task goes to rejectedHandler, which queues it for one
   * backup thread.
   */
  BlockingQueue<Runnable> workQueue = new SynchronousQueue<Runnable>();
  /**
   * Used by both the pool and the backup executor, so their threads share a single numbering that
   * starts at 1.
   */
  ThreadFactory threadFactory = new ThreadFactory() {
    private final AtomicInteger mCount = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
      return new Thread(runnable, "AdvacnedAsyncTask #" + mCount.getAndIncrement());
    }
  };

  private final ExecutorService backupExecutor = Executors.newSingleThreadExecutor(threadFactory);
  RejectedExecutionHandler rejectedHandler = (runnable, executor) -> backupExecutor.execute(runnable);

  /**
   * Every request body runs through here, so both send paths share the same pool and its overflow
   * rule.
   */
  private void execute(Runnable runnable) {
    if (mExecutorService == null) {
      mExecutorService = new ThreadPoolExecutor(
              corePoolSize,
              maxPoolSize,
              keepAliveSeconds,
              TimeUnit.SECONDS,
              workQueue,
              threadFactory,
              rejectedHandler);
    }
    mExecutorService.execute(runnable);
  }

  // Hides the auth token value in debug logs
  private static String loggableHeaderValue(String key, String value) {
    return AUTH_TOKEN_HEADER.equalsIgnoreCase(key) ? "***" : value;
  }

  /**
   * Edits request.paramMap in place, so the added headers stay on the caller's WXRequest.
   */
  @Override
  public void sendRequest(final WXRequest request, final OnHttpListener listener) {
    MADPLogger.d(TAG + "::sendRequest拦截 url=" + request.url + " ,method=" + request.method+" ,body="+request.body+" ,timeoutMs:"+request.timeoutMs);

    if (request.paramMap==null) {
      request.paramMap = new HashMap<String, String>();
    }

    request.paramMap.put(AUTH_TOKEN_HEADER,Engine.getAuthToken());
    request.paramMap.put("stage-type", "weex");
    String userAgent = null;
    // Copies a "User-Agent" value to a lower-case "user-agent" key as well. Both keys stay in the
    // map, so the port path sends both headers.
    for (Map.Entry<String, String> header : request.paramMap.entrySet()) {
      MADPLogger.d(TAG + "::header: " + header.getKey() + ": " + loggableHeaderValue(header.getKey(), header.getValue()));
      if ("User-Agent".equals(header.getKey())) {
        userAgent = header.getValue();
      }
    }
    if (!TextUtils.isEmpty( userAgent)) {
      request.paramMap.put("user-agent",  userAgent);
    }
    String host = null;
    if (!TextUtils.isEmpty(request.url)) {
      try {
        Uri uri = Uri.parse(request.url);
        host = uri.getHost();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    MADPLogger.d(TAG + "::sendRequest拦截 url=" + request.url + " , host ="+host);
    if (MADConfig.usePortService||TextUtils.isEmpty(host)||!host.contains("127.0.0.1")) {
      sendByPort(request,listener);
    } else {
      sendByApi(request,listener);
    }
  }

  private void sendByApi(final WXRequest request, final OnHttpListener  listener){
    {
      MADPLogger.d(TAG, "request by api");
      if (listener != null) {
        // Called before the task is queued, so it runs on the caller's thread.
        listener.onHttpStart();
      }

      execute(new Runnable() {
        @Override
        public void run() {
          // Round-trips the header map through fastjson to get a JSONObject. The masked copy
          // exists only for the log; the unmasked headers are what get sent.
          JSONObject requestHeader = JSONObject.parseObject(JSONObject.toJSONString(request.paramMap));
          JSONObject loggedHeader = new JSONObject(new HashMap<String, Object>(requestHeader));
          if (loggedHeader.containsKey(AUTH_TOKEN_HEADER)) {
            loggedHeader.put(AUTH_TOKEN_HEADER, "***");
          }
          MADPLogger.d(TAG, "::sendRequest拦截 requestString="+loggedHeader.toString());
          ApiResponse response = Engine.resourceApi(request.url,request.method,request.body,requestHeader.toString(),true);
          // A null ApiResponse (no worker) finishes as a failure, as a failed port request does.
          if (response==null){
            WXResponse failed = new WXResponse();
            failed.statusCode="-1";
            failed.errorCode="-1";
            failed.errorMsg="no response";
            if (listener != null) {
              listener.onHttpFinish(failed);
            }
          } else {
            WXResponse wxResponse = new WXResponse();
            wxResponse.statusCode=response.getCode();
            wxResponse.originalData=response.getBody();

            // A TreeMap keeps the header names in natural String order, which is case-sensitive.
            Map<String, List<String>> headers = new TreeMap<>();
            JSONObject jsonObject = JSONObject.parseObject(response.getHeader());

            for (Map.Entry<String, Object> header: jsonObject.entrySet()) {
              List<String> stringList = new ArrayList<>();
              // Each header value is read as a JSON array of strings with the null entries
              // dropped. For example, ["a",null,"b"] becomes [a, b].
              JSONArray jsonArray = JSONArray.parseArray(header.getValue().toString());

              if (jsonArray!=null) {
                for (Object value:jsonArray) { // 去除null
                  if (value!=null) {
                    stringList.add(value.toString());
                  }

                }
                MADPLogger.d(TAG, "response拦截：url [" + request.url + "]"+",key:: [" + header.getKey() + "],jsonArrarValue:: [" + jsonArray.getString(0) + "]");
              }

              headers.put(header.getKey().toString(),stringList);
              MADPLogger.d(TAG, "response拦截：url "+request.url+"]" + "," + header.getKey().toString() + " : " + header.getValue().toString());
            }
            MADPLogger.d(TAG, "response拦截：url [" + request.url + "]" + ",statusCode [" + response.getCode() + "]" + ",originalData [" + response.getBody() + "]"+",header [" + response.getHeader()+"]");
            if (listener != null) {
              int code = 0;
              // A non-numeric code becomes 0 for onHeadersReceived, while wxResponse.statusCode
              // keeps the raw string.
              try {
                code = Integer.valueOf(response.getCode());
              } catch (NumberFormatException e) {
                e.printStackTrace();
              }
              // onHeadersReceived always comes before onHttpFinish. Both calls happen on the pool
              // thread.
              listener.onHeadersReceived(code, headers);
              listener.onHttpFinish(wxResponse);
            }
          }
        }
      });
    }

  }

  private void sendByPort(final WXRequest request, final OnHttpListener listener){
    {
      MADPLogger.d(TAG, "request by port");
      if (listener != null) {
        listener.onHttpStart();
      }

      execute(new Runnable() {
        @Override
        public void run() {
          final WXResponse wxResponse = new WXResponse();
          // Fetched once per request, so one delegate instance serves that request's postConnect,
          // stream and failure hooks.
          final IEventReporterDelegate delegate = getEventReporterDelegate();
          try {
            // A blocking execute on the pool thread. Its headers arrive before the body is read.
            Response response = buildCall(request, listener).execute();
            final Map<String, List<String>> headerMap = response.headers().toMultimap();
            int responseCode = response.code();
            if (listener != null) {
              listener.onHeadersReceived(responseCode, headerMap);
            }
            delegate.postConnect();
            wxResponse.statusCode = String.valueOf(responseCode);
            // Only a 2xx body goes through the delegate and into originalData as bytes. Any other
            // status, for example 404, leaves originalData null and puts the body text in
            // errorMsg.
            if (responseCode >= 200 && responseCode <= 299) {
              InputStream inStream = delegate.interpretResponseStream(response.body().byteStream());
              wxResponse.originalData = readInputStreamAsBytes(inStream, listener);
            } else {
              wxResponse.errorMsg = readInputStream(response.body().byteStream(), listener);
            }
            if (listener != null) {
              listener.onHttpFinish(wxResponse);
            }
          } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
            wxResponse.statusCode="-1";
            wxResponse.errorCode="-1";
            wxResponse.errorMsg=e.getMessage();
            if (listener != null) {
              listener.onHttpFinish(wxResponse);
            }

            // Only I/O failures reach the delegate; argument errors do not.
            if (e instanceof IOException) {
              delegate.httpExchangeFailed((IOException) e);
            }

            MADPLogger.d(TAG, "executed IOException:" + e);
          }
        }
      });
    }

  }


  /**
   * Builds a new OkHttpClient and a Request from the WXRequest. A malformed URL throws
   * MalformedURLException, an IOException, from new URL(...).
   */
  private Call buildCall(WXRequest request, OnHttpListener listener) throws IOException {
    OkHttpClient.Builder clientBuilder = createClientBuilder(new URL(request.url));
    MADPLogger.d(TAG + "::openConnection Proxy Address=" + request.url);
    // A timeout of exactly 3000 ms sets all three timeouts to 0, which OkHttp treats as no
    // timeout. Any other value, for example 5000, is applied to the connect, read and write
    // timeouts alike.
    if (request.timeoutMs == 3000) {
      clientBuilder.connectTimeout(0, TimeUnit.MILLISECONDS);
      clientBuilder.readTimeout(0, TimeUnit.MILLISECONDS);
      clientBuilder.writeTimeout(0, TimeUnit.MILLISECONDS);
    } else {
      clientBuilder.connectTimeout(request.timeoutMs, TimeUnit.MILLISECONDS);
      clientBuilder.readTimeout(request.timeoutMs, TimeUnit.MILLISECONDS);
      clientBuilder.writeTimeout(request.timeoutMs, TimeUnit.MILLISECONDS);
    }

    //设置header
    Request.Builder requestBuilder = new Request.Builder()
            .url(request.url);
    // The default body type, used unless a header named content-type (in any case) replaces it
    // below.
    MediaType mediaTypeJson = MediaType.parse("application/x-www-form-urlencoded");

    MADPLogger.d(TAG, "mediaTypeJson = [" + mediaTypeJson + "]");
    if (request.paramMap != null) {
      for (String key : request.paramMap.keySet()) {
        MADPLogger.d(TAG, "request.paramMap." + key + "=[" + loggableHeaderValue(key, request.paramMap.get(key)) + "]");
        // Every paramMap entry is sent as a header, including the auth token and stage-type added
        // in sendRequest.
        requestBuilder.addHeader(key, request.paramMap.get(key));
        if (key.toLowerCase().equals("content-type")) {
          mediaTypeJson = MediaType.parse(request.paramMap.get(key));
          MADPLogger.d(TAG, "mediaTypeJson set value [" + mediaTypeJson + "]");
        }
      }
      try {
        // The lookup uses the exact key "Accept", so an "accept" entry in other casing still gets
        // this default added as well.
        if (TextUtils.isEmpty(request.paramMap.get("Accept"))) {
          requestBuilder.addHeader("Accept", "text/xml,application/json");
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    MADPLogger.d(TAG, "mediaTypeJson = [" + mediaTypeJson + "]");
    //设置body
    RequestBody body = request.body == null ? null : RequestBody.create(mediaTypeJson, request.body);
    // OkHttp requires a body for POST, PUT and PATCH, so a missing body becomes an empty one with
    // the chosen media type. Upload progress 0 is reported only for these methods.
    if ("POST".equals(request.method) || "PUT".equals(request.method) || "PATCH".equals(request.method)) {
      if (body == null) {
        MediaType bodyMediaType = mediaTypeJson;
        body = new RequestBody() {

          @Override
          public MediaType contentType() {
            return bodyMediaType;
          }

          @Override
          public void writeTo(BufferedSink sink) throws IOException {

          }
        };
      }

      if (listener != null) {
        listener.onHttpUploadProgress(0);
      }
      requestBuilder.method(request.method, body);
    } else if (!TextUtils.isEmpty(request.method)) {
      // Any other non-empty method gets the body as is. OkHttp rejects a GET with a body by
      // throwing IllegalArgumentException, which sendByPort turns into a "-1" response.
      requestBuilder.method(request.method, body);
    } else {
      // With no method the request becomes a GET, and any body is dropped.
      requestBuilder.method("GET", null);
    }

    Request okHttpRequest = requestBuilder.build();

    return clientBuilder.build().newCall(okHttpRequest);
  }

  /**
   * Progress reports the running byte count after each read. For a 5000-byte body read in full 2
   * KB chunks, that is 2048, 4096, 5000. This method does not close the stream.
   */
  private byte[] readInputStreamAsBytes(InputStream inputStream, OnHttpListener listener) throws IOException {
    if (inputStream == null) {
      return null;
    }
    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    byte[] buffer = new byte[2 * 1024];
    int len;
    int size = 0;

    while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
      outStream.write(buffer, 0, len);
      size += len;
      if (listener != null) {
        listener.onHttpResponseProgress(size);
      }
    }
    outStream.flush();

    return outStream.toByteArray();
  }

  /**
   * Progress here counts characters, not bytes, and the stream is decoded with the platform
   * default charset. Unlike the byte reader, this one closes the stream when done.
   */
  private String readInputStream(InputStream inputStream, OnHttpListener listener) throws IOException {
    if (inputStream == null) {
      return null;
    }
    StringBuilder outStream = new StringBuilder();
    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
    char[] cBuffer = new char[2 * 1024];
    int len;

    while ((len = bufferedReader.read(cBuffer)) != -1) {
      outStream.append(cBuffer, 0, len);
      if (listener != null) {
        listener.onHttpResponseProgress(outStream.length());
      }
    }
    bufferedReader.close();

    return outStream.toString();
  }

  protected OkHttpClient.Builder createClientBuilder(URL url) throws IOException {
    MADPLogger.d(TAG + "::url:" + url);
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    if (url.getProtocol().toLowerCase().equals("https") && (url.getHost() != null) && (url.getHost().equals("127.0.0.1"))) {
      try {
        SslUtils.disableSslVerification(builder);
      } catch (Exception e) {
        throw new IOException(e.getMessage());
      }
    }
    return builder;
  }

  /**
   * Returns the shared no-op delegate unless a subclass overrides this. sendByPort calls it once
   * per request.
   */
  @NonNull
  public IEventReporterDelegate getEventReporterDelegate() {
    return noOpDelegate;
  }

  /**
   * Hooks for the port path: postConnect comes after the headers arrive, httpExchangeFailed on I/O
   * errors, and interpretResponseStream may wrap a 2xx body before it is read.
   */
  public interface IEventReporterDelegate {

    void preConnect(HttpURLConnection connection, @Nullable String bizId);

    void postConnect();

    void httpExchangeFailed(IOException e);

    InputStream interpretResponseStream(@Nullable InputStream inputStream);
  }


  /**
   * Hands back the response stream unchanged and ignores every event.
   */
  private static class NoOpEventReporterDelegate implements IEventReporterDelegate {

    @Override
    public void preConnect(HttpURLConnection connection, @Nullable String bizId) {
      // noop
    }

    @Override
    public void postConnect() {
      // noop
    }

    @Override
    public void httpExchangeFailed(IOException e) {
      // noop
    }

    @Override
    public InputStream interpretResponseStream(@Nullable InputStream inputStream) {
      return inputStream;
    }
  }
}
