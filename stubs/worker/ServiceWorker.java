// Stand-in for the SDK's native core library (package worker): the service worker (stages, navigation, storage, local service).
package worker;

import android.util.Base64;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The worker behind Engine and the pages:
 * - the stage registry (a JSON data file named by env registry_url: an asset, a file or an
 *   http(s) URL) with the central values (central), the first stage (first_stage) and per stage
 *   its page type, path, x-* params and next stage (stages);
 * - the navigation stack, answered with events (Event);
 * - session values in memory, secure values in DataDir/worker encrypted with AES (or the
 *   registered CustomEncryptioner), SM4 values through BouncyCastle;
 * - the local service on 127.0.0.1 (port chosen at run time) serving the stage files and the files
 *   handed to pages (getLocalFileUrl), which resourceApi answers directly as well.
 */
public class ServiceWorker {

    private static final String STAGE_ROOT = "stages/";
    private static final String LOCAL_FILES = "/__files/";

    private final Environ env;
    private final Map<String, String> session = new ConcurrentHashMap<>();
    private final Map<String, File> localFiles = new ConcurrentHashMap<>();
    private final List<Stage> stack = new ArrayList<>();
    private static final AtomicLong tags = new AtomicLong();
    private final PortService portService;
    private volatile JSONObject registry = new JSONObject();
    private volatile JSONObject central = new JSONObject();
    private volatile String token = "";
    private volatile JSONObject claims = new JSONObject();
    private volatile String timestamp = "";
    private volatile CustomEncryptioner customEncryptioner;
    private volatile long sleptAt;

    ServiceWorker(Environ env) {
        this.env = env;
        PortService service = null;
        if ("true".equals(env.getEnv("usePortService"))) {
            try {
                service = new PortService(this);
            } catch (IOException e) {
                System.err.println("worker: local service not started: " + e.getMessage());
            }
        }
        portService = service;
    }

    void stop() {
        if (portService != null) {
            portService.stop();
        }
    }

    // ---- start, registry and central values -------------------------------------------------

    /**
     * Loads the registry and opens the first stage. A registry that cannot be read is an update
     * error: the worker waits for the app's choice (1 retries). One that is not valid JSON, or
     * that names no existing first stage, is a fatal error.
     */
    public void startup() {
        boolean sync = "sync".equals(env.getEnv("launchModel"));
        if (sync) {
            Worker.post(new Event("resIndex", "", "start", "", ""));
        }
        while (true) {
            try {
                loadRegistry();
                break;
            } catch (IOException e) {
                if (!retryChosen("registry", e)) {
                    return;
                }
            } catch (JSONException e) {
                Worker.post(new Event("fatalError", "", "registry", "registry: " + e.getMessage(), ""));
                return;
            }
        }
        if (sync) {
            Worker.post(new Event("resIndex", "", "end", "", ""));
        }
        String first = registry.optString("first_stage");
        if (registry.optJSONObject("stages") == null || !registry.optJSONObject("stages").has(first)) {
            Worker.post(new Event("fatalError", "", first, "registry: no first stage", ""));
            return;
        }
        launchStage(first);
    }

    private void loadRegistry() throws IOException, JSONException {
        String location = env.getEnv("registry_url");
        if (location.isEmpty()) {
            throw new IOException("registry_url is not set");
        }
        JSONObject loaded = new JSONObject(new String(read(location), StandardCharsets.UTF_8));
        registry = loaded;
        central = loaded.optJSONObject("central") == null ? new JSONObject() : loaded.optJSONObject("central");
    }

    /**
     * Reads a location: an http(s) URL, an absolute file, or a name looked up in the registered
     * Resource, then DataDir, then the app's assets.
     */
    private byte[] read(String location) throws IOException {
        if (location.startsWith("http://") || location.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IOException(location + ": HTTP " + connection.getResponseCode());
                }
                return readAll(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        }
        if (new File(location).isAbsolute()) {
            return readAll(new FileInputStream(location));
        }
        byte[] file = findFile(location);
        if (file == null) {
            throw new IOException(location + ": not found");
        }
        return file;
    }

    private byte[] findFile(String name) {
        Resource resource = Worker.resource;
        if (resource != null) {
            byte[] data = resource.read(name);
            if (data != null) {
                return data;
            }
        }
        try {
            File file = new File(env.getEnv("DataDir"), name);
            if (file.isFile()) {
                return readAll(new FileInputStream(file));
            }
            android.app.Application app = (android.app.Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null) {
                return readAll(app.getAssets().open(name));
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * A central value as text (objects as JSON), "" when absent.
     */
    public String getCentralString(String key) {
        Object value = central.opt(key);
        return value == null ? "" : value.toString();
    }

    public String getRegistryString(String key) {
        Object value = registry.opt(key);
        return value == null ? "" : value.toString();
    }

    String appSecret() {
        JSONObject appInfo = central.optJSONObject("app_info");
        return appInfo == null ? "" : appInfo.optString("app_secretkey");
    }

    /**
     * Fetches the central values again from env central_backup: 0 on success, 1 otherwise.
     */
    public long refreshCentral() {
        String url = env.getEnv("central_backup");
        if (url.isEmpty()) {
            return 1L;
        }
        try {
            central = new JSONObject(new String(read(url), StandardCharsets.UTF_8));
            return 0L;
        } catch (IOException | JSONException e) {
            return 1L;
        }
    }

    /**
     * Reads the registry (the stage repository) again: 0 on success, 1 otherwise.
     */
    public long refreshRepo(String repo) {
        try {
            loadRegistry();
            return 0L;
        } catch (IOException | JSONException e) {
            return 1L;
        }
    }

    /**
     * Switches the central values to the registry's environments[name], if it has one.
     */
    public void switchEnv(String name) {
        JSONObject environments = registry.optJSONObject("environments");
        JSONObject values = environments == null ? null : environments.optJSONObject(name);
        if (values != null) {
            central = values;
            env.setEnv("currentEnv", name);
        }
    }

    public String envGet(String key) {
        return env.getEnv(key);
    }

    public String getEnvKeys() {
        return env.keys();
    }

    /**
     * The app went to the background: the time is kept for willWakeup.
     */
    public void willSleep() {
        sleptAt = System.currentTimeMillis();
    }

    /**
     * The app is in front again: after a background stay longer than central session_timeout
     * (seconds, 0 = none) the user's token and the session values are dropped.
     */
    public void willWakeup() {
        long timeout = central.optLong("session_timeout", 0L);
        if (sleptAt != 0L && timeout > 0L && System.currentTimeMillis() - sleptAt > timeout * 1000L) {
            clearToken();
            session.clear();
        }
        sleptAt = 0L;
    }

    // ---- navigation ---------------------------------------------------------------------------

    /**
     * Opens a stage ("id" or "id?extra") as a new page on top: a launch event.
     */
    public void launchStage(String stage) {
        open(stage);
    }

    private Stage open(String spec) {
        if (spec == null) {
            return null;
        }
        int query = spec.indexOf('?');
        String id = query < 0 ? spec : spec.substring(0, query);
        JSONObject stages = registry.optJSONObject("stages");
        JSONObject definition = stages == null ? null : stages.optJSONObject(id);
        if (definition == null) {
            System.err.println("worker: no stage " + id);
            return null;
        }
        Stage page = new Stage(this, String.valueOf(tags.incrementAndGet()), id, definition,
                query < 0 ? "" : spec.substring(query + 1));
        synchronized (stack) {
            stack.add(page);
        }
        Worker.post(new Event("launch", page.getType(), id, page.getPath(), page.getTag()));
        return page;
    }

    public Stage stageGet(String tag) {
        synchronized (stack) {
            for (Stage page : stack) {
                if (page.getTag().equals(tag)) {
                    return page;
                }
            }
        }
        return null;
    }

    public long isStageAvailable(String stage) {
        JSONObject stages = registry.optJSONObject("stages");
        return stages != null && stage != null && stages.has(stage) ? 1L : 0L;
    }

    public String navigationGetCurrent() {
        synchronized (stack) {
            return stack.isEmpty() ? "" : stack.get(stack.size() - 1).getId();
        }
    }

    public void next(Stage page) {
        if (!page.getNext().isEmpty()) {
            open(page.getNext());
        }
    }

    void finish(Stage page) {
        boolean removed;
        synchronized (stack) {
            removed = stack.remove(page);
        }
        if (removed) {
            Worker.post(new Event("finish", page.getType(), page.getId(), "", page.getTag()));
        }
    }

    public void close(Stage page) {
        synchronized (stack) {
            stack.remove(page);
        }
    }

    /**
     * Finishes the pages above the topmost page of the stage; nothing when no page shows it.
     */
    public void finishTo(String stage) {
        List<Stage> above = new ArrayList<>();
        synchronized (stack) {
            int index = stack.size() - 1;
            while (index >= 0 && !stack.get(index).getId().equals(stage)) {
                index--;
            }
            if (index < 0) {
                return;
            }
            for (int i = stack.size() - 1; i > index; i--) {
                above.add(stack.get(i));
            }
        }
        for (Stage page : above) {
            finish(page);
        }
    }

    public void finishWithReturnValue(Stage page, String value) {
        synchronized (stack) {
            int index = stack.indexOf(page);
            if (index > 0) {
                stack.get(index - 1).returnValue = value == null ? "" : value;
            }
        }
        finish(page);
    }

    public void replaceStage(Stage page, String stage) {
        if (open(stage) != null) {
            finish(page);
        }
    }

    /**
     * Closes every page and asks the app to end.
     */
    public void shutdown() {
        synchronized (stack) {
            stack.clear();
        }
        Worker.post(new Event("shutdown", "", "", "", ""));
    }

    /**
     * Matches a QR code against the registry's qrcodes (prefix to stage id): the stage opens
     * with the code as its extra and 0 is returned; 1 when no prefix matches.
     */
    public long handleQRCode(String code) {
        JSONObject rules = registry.optJSONObject("qrcodes");
        if (rules == null || code == null) {
            return 1L;
        }
        for (Iterator<String> keys = rules.keys(); keys.hasNext(); ) {
            String prefix = keys.next();
            if (code.startsWith(prefix) && open(rules.optString(prefix) + "?" + code) != null) {
                return 0L;
            }
        }
        return 1L;
    }

    /**
     * Starts a gray update download ({"url": ...} into DataDir/gray): a gray event, then the
     * progress 0..100 in env worker_downloadpers. 0 when started, 1 for a payload without url.
     */
    public long handleGray(String payload) {
        final String url;
        try {
            url = new JSONObject(payload).getString("url");
        } catch (JSONException | NullPointerException e) {
            return 1L;
        }
        env.setEnv("worker_downloadpers", "0");
        Worker.post(new Event("gray", "", "", url, ""));
        new Thread(() -> download(url)).start();
        return 0L;
    }

    /**
     * A failed download is an update error: the worker waits for the app's choice (1 retries).
     */
    private void download(String url) {
        while (true) {
            try {
                downloadOnce(url);
                return;
            } catch (IOException e) {
                if (!retryChosen("gray", e)) {
                    return;
                }
            }
        }
    }

    /**
     * Posts the update error of what failed and waits for the app's choice: true for 1 (retry).
     */
    private static boolean retryChosen(String what, IOException e) {
        Event event = Worker.post(new Event("updateError", "", what, String.valueOf(e.getMessage()), ""));
        try {
            return event.awaitChoice() == 1L;
        } catch (InterruptedException interrupted) {
            return false;
        }
    }

    private void downloadOnce(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        long total = connection.getContentLengthLong();
        File dir = new File(env.getEnv("DataDir"), "gray");
        dir.mkdirs();
        String name = url.substring(url.lastIndexOf('/') + 1);
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(new File(dir, name.isEmpty() ? "gray.bin" : name))) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    env.setEnv("worker_downloadpers", String.valueOf(Math.min(99, done * 100 / total)));
                }
            }
        }
        env.setEnv("worker_downloadpers", "100");
    }

    // ---- local service ------------------------------------------------------------------------

    public long proxyGetPort() {
        return portService == null ? 0L : portService.port();
    }

    public String proxyGetHost() {
        return "127.0.0.1";
    }

    public String proxyGetAddress() {
        return portService == null ? "127.0.0.1" : "127.0.0.1:" + portService.port();
    }

    /**
     * A path (relative to the stage root) as a URL of the local service; absolute URLs stay.
     */
    public String getMappedUrl(String raw) {
        if (raw == null || raw.isEmpty()) {
            return "";
        }
        if (raw.contains("://") || raw.startsWith("data:")) {
            return raw;
        }
        String path = raw.startsWith("/") ? raw : "/" + raw;
        return "http://" + proxyGetAddress() + path;
    }

    public String getMappedFileUrl(String raw) {
        String path = raw.startsWith("/") ? raw.substring(1) : raw;
        File file = new File(env.getEnv("DataDir"), STAGE_ROOT + path);
        return file.isFile() ? "file://" + file.getAbsolutePath() : "file:///android_asset/" + STAGE_ROOT + path;
    }

    /**
     * A file of this device as a URL of the local service, which serves that file from then on; a
     * file URL while the service is off.
     */
    String getLocalFileUrl(File file) {
        if (portService == null) {
            return "file://" + file.getAbsolutePath();
        }
        String key = sha256(file.getAbsolutePath());
        localFiles.put(key, file);
        return "http://" + proxyGetAddress() + LOCAL_FILES + key + "/" + android.net.Uri.encode(file.getName());
    }

    private byte[] localFile(String path) {
        String rest = path.substring(LOCAL_FILES.length());
        int slash = rest.indexOf('/');
        File file = slash < 0 ? null : localFiles.get(rest.substring(0, slash));
        try {
            return file == null ? null : readAll(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Answers a request to the local service (host 127.0.0.1) without a socket. headerJson is a
     * JSON object of request headers. A stage folder is answered with its index.html, or with a
     * redirect to it when redirectOff is set. Paths under /api/ (without that prefix) and the backend
     * pages under /pweb/ (as they are) go to central api_url with the user's token.
     */
    public ApiResponse resourceApi(String url, String method, String body, String headerJson, boolean redirectOff) {
        URL parsed;
        try {
            parsed = new URL(url);
        } catch (IOException e) {
            return text(400, "bad url");
        }
        if (!"127.0.0.1".equals(parsed.getHost())) {
            return text(400, "not a local url");
        }
        JSONObject headers;
        try {
            headers = headerJson == null || headerJson.isEmpty() ? new JSONObject() : new JSONObject(headerJson);
        } catch (JSONException e) {
            headers = new JSONObject();
        }
        return answer(method == null || method.isEmpty() ? "GET" : method.toUpperCase(), parsed.getPath(),
                parsed.getQuery(), body, headers, redirectOff);
    }

    ApiResponse answer(String method, String path, String query, String body, JSONObject headers, boolean redirectOff) {
        if (path.startsWith("/api/") || path.startsWith("/pweb/")) {
            return forward(method, path.startsWith("/api/") ? path.substring(4) : path, query, body, headers, redirectOff);
        }
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            return text(405, "method not allowed");
        }
        if (path.contains("..")) {
            return text(403, "forbidden");
        }
        if (path.endsWith("/")) {
            if (redirectOff) {
                ApiResponse redirect = text(302, "");
                redirect.setHeader("Location", path + "index.html");
                return redirect;
            }
            path = path + "index.html";
        }
        byte[] data = path.startsWith(LOCAL_FILES) ? localFile(path) : findFile(STAGE_ROOT + path.substring(1));
        if (data == null) {
            return text(404, "not found");
        }
        JSONObject header = new JSONObject();
        try {
            header.put("Content-Type", new JSONArray().put(contentType(path)));
            header.put("Content-Length", new JSONArray().put(String.valueOf(data.length)));
        } catch (JSONException ignored) {
        }
        return new ApiResponse(200, header, "HEAD".equals(method) ? new byte[0] : data);
    }

    private ApiResponse forward(String method, String path, String query, String body, JSONObject headers, boolean redirectOff) {
        JSONObject appCentral = central;
        String base = appCentral.optString("api_url");
        if (base.isEmpty()) {
            return text(404, "no api_url");
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(base + path + (query == null ? "" : "?" + query)).openConnection();
            connection.setRequestMethod(method);
            connection.setInstanceFollowRedirects(!redirectOff);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            for (Iterator<String> names = headers.keys(); names.hasNext(); ) {
                String name = names.next();
                if (!name.isEmpty() && !"X-AuthToken-Local".equalsIgnoreCase(name) && !"Host".equalsIgnoreCase(name)) {
                    connection.setRequestProperty(name, headers.optString(name));
                }
            }
            if (!token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null && !body.isEmpty()) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream stream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = stream == null ? new byte[0] : readAll(stream);
            JSONObject header = new JSONObject();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                    header.put(entry.getKey(), new JSONArray(entry.getValue()));
                }
            }
            connection.disconnect();
            return new ApiResponse(code, header, data);
        } catch (IOException | JSONException e) {
            return text(502, String.valueOf(e.getMessage()));
        }
    }

    private static ApiResponse text(int code, String message) {
        JSONObject header = new JSONObject();
        try {
            header.put("Content-Type", new JSONArray().put("text/plain; charset=utf-8"));
        } catch (JSONException ignored) {
        }
        return new ApiResponse(code, header, message.getBytes(StandardCharsets.UTF_8));
    }

    private static String contentType(String path) {
        String name = path.toLowerCase();
        if (name.endsWith(".html") || name.endsWith(".htm")) return "text/html; charset=utf-8";
        if (name.endsWith(".js")) return "application/javascript; charset=utf-8";
        if (name.endsWith(".css")) return "text/css; charset=utf-8";
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".svg")) return "image/svg+xml";
        if (name.endsWith(".webp")) return "image/webp";
        return "application/octet-stream";
    }

    public String getDNS(String hostname) {
        try {
            return InetAddress.getByName(hostname).getHostAddress();
        } catch (Exception e) {
            return "0.0.0.0";
        }
    }

    // ---- session, secure, token -------------------------------------------------------------

    public void sessionSetString(String key, String value) {
        if (value == null) {
            session.remove(key);
        } else {
            session.put(key, value);
        }
    }

    public String sessionGetString(String key) {
        String value = key == null ? null : session.get(key);
        return value == null ? "" : value;
    }

    public void secureSetString(String key, String value) {
        try {
            putSecure(key, value == null ? null : seal(value));
        } catch (Exception e) {
            System.err.println("worker: secure value not stored: " + e.getMessage());
        }
    }

    public String secureGetString(String key) {
        String sealed = getSecure(key);
        try {
            return sealed == null ? "" : unseal(sealed);
        } catch (Exception e) {
            return "";
        }
    }

    public void secureSetSm4(String key, String value) {
        try {
            putSecure("sm4." + key, value == null ? null : Base64.encodeToString(sm4(Cipher.ENCRYPT_MODE,
                    value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
        } catch (Exception e) {
            System.err.println("worker: SM4 value not stored: " + e.getMessage());
        }
    }

    public String secureGetSm4(String key) {
        String sealed = getSecure("sm4." + key);
        try {
            return sealed == null ? "" : new String(sm4(Cipher.DECRYPT_MODE, Base64.decode(sealed, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private byte[] sm4(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS5Padding", new BouncyCastleProvider());
        cipher.init(mode, new SecretKeySpec(secureKey(), "SM4"));
        return cipher.doFinal(data);
    }

    public void registryCustomEncryption(CustomEncryptioner encryptioner, long type) {
        customEncryptioner = encryptioner;
    }

    public void cancelCustomEncryption() {
        customEncryptioner = null;
    }

    private String seal(String value) throws Exception {
        CustomEncryptioner custom = customEncryptioner;
        if (custom != null) {
            return "c:" + custom.encrypt(value);
        }
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secureKey(), "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return "a:" + Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private String unseal(String sealed) throws Exception {
        if (sealed.startsWith("c:")) {
            CustomEncryptioner custom = customEncryptioner;
            return custom == null ? "" : custom.decrypt(sealed.substring(2));
        }
        byte[] data = Base64.decode(sealed.substring(2), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secureKey(), "AES"), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    private File secureDir() {
        File dir = new File(env.getEnv("DataDir"), "worker");
        dir.mkdirs();
        return dir;
    }

    private synchronized byte[] secureKey() throws IOException {
        File keyFile = new File(secureDir(), "secure.key");
        if (keyFile.isFile()) {
            return readAll(new FileInputStream(keyFile));
        }
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        try (OutputStream out = new FileOutputStream(keyFile)) {
            out.write(key);
        }
        return key;
    }

    private synchronized JSONObject secureValues() {
        File file = new File(secureDir(), "secure.json");
        try {
            return file.isFile() ? new JSONObject(new String(readAll(new FileInputStream(file)), StandardCharsets.UTF_8)) : new JSONObject();
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
    }

    private synchronized void putSecure(String key, String sealed) throws IOException, JSONException {
        JSONObject values = secureValues();
        if (sealed == null) {
            values.remove(key);
        } else {
            values.put(key, sealed);
        }
        try (OutputStream out = new FileOutputStream(new File(secureDir(), "secure.json"))) {
            out.write(values.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized String getSecure(String key) {
        JSONObject values = secureValues();
        return values.has(key) ? values.optString(key) : null;
    }

    /**
     * Keeps the user's token (a JWT): 0 when its claims can be read, 1 otherwise.
     */
    public long setToken(String jwt) {
        String[] parts = jwt == null ? new String[0] : jwt.split("\\.");
        if (parts.length < 2) {
            return 1L;
        }
        try {
            claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8));
            token = jwt;
            return 0L;
        } catch (JSONException | IllegalArgumentException e) {
            return 1L;
        }
    }

    /**
     * 0 for a token that has not expired (claim exp, in seconds), 1 without a token, 2 when
     * expired.
     */
    public long checkToken() {
        if (token.isEmpty()) {
            return 1L;
        }
        long expires = claims.optLong("exp", 0L);
        return expires != 0L && expires * 1000L < System.currentTimeMillis() ? 2L : 0L;
    }

    public void clearToken() {
        token = "";
        claims = new JSONObject();
    }

    public String getAuthToken() {
        return token;
    }

    public String getTokenClaimKeys() {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> names = claims.keys(); names.hasNext(); ) {
            keys.add(names.next());
        }
        return String.join(",", keys);
    }

    public String getTokenClaimString(String key) {
        Object value = key == null ? null : claims.opt(key);
        return value == null ? "" : value.toString();
    }

    public String getTimestamp() {
        return timestamp.isEmpty() ? String.valueOf(System.currentTimeMillis()) : timestamp;
    }

    public void setTimestamp(String pack) {
        timestamp = pack == null ? "" : pack;
    }

    static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public String hashSHA256(String text) {
        return text == null ? "" : sha256(text);
    }

    /**
     * SHA-256 of the device id, the package and the app id.
     */
    public String deviceSignature() {
        JSONObject appInfo = central.optJSONObject("app_info");
        return sha256(env.getEnv("DeviceID") + "|" + env.getEnv("PackageName") + "|" + (appInfo == null ? "" : appInfo.optString("app_id")));
    }

    // ---- cache and data -----------------------------------------------------------------------

    public long clearCache() {
        return delete(new File(env.getEnv("CacheDir")), false) ? 0L : 1L;
    }

    public void clearData() {
        session.clear();
        clearToken();
        timestamp = "";
        delete(new File(env.getEnv("DataDir"), "worker"), true);
        delete(new File(env.getEnv("DataDir"), "gray"), true);
    }

    private static boolean delete(File file, boolean self) {
        boolean ok = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                ok &= delete(child, true);
            }
        }
        if (self && file.exists()) {
            ok &= file.delete();
        }
        return ok;
    }
}
