// Stand-in for the SDK's native core library (package worker): one open page of a stage.
package worker;

import org.json.JSONObject;

/**
 * One page on the worker's navigation stack: the stage it shows (id, page type, path and x-*
 * params from the registry), the extra it was launched with and the value a page above it
 * returned. Navigation calls go to the worker, which answers with events.
 */
public class Stage {

    private final ServiceWorker worker;
    private final String tag;
    private final String id;
    private final JSONObject definition;
    private final String extra;
    volatile String returnValue = "";

    Stage(ServiceWorker worker, String tag, String id, JSONObject definition, String extra) {
        this.worker = worker;
        this.tag = tag;
        this.id = id;
        this.definition = definition;
        this.extra = extra == null ? "" : extra;
    }

    public String getTag() {
        return tag;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return definition.optString("type");
    }

    String getNext() {
        return definition.optString("next");
    }

    /**
     * The page's URL: the stage path mapped to the local service (an absolute URL stays).
     */
    public String getPath() {
        return worker.getMappedUrl(definition.optString("path"));
    }

    /**
     * A page param (x-*) from the registry, or "" when the stage has none of that name.
     */
    public String getParam(String name) {
        JSONObject params = definition.optJSONObject("params");
        return params == null || name == null ? "" : params.optString(name);
    }

    public String getExtra() {
        return extra;
    }

    public String getReturnValue() {
        return returnValue;
    }

    /**
     * A path relative to this stage's folder (or to the root with a leading "/") as a URL of the
     * local service.
     */
    public String getMappedUrl(String raw) {
        return worker.getMappedUrl(resolve(raw));
    }

    /**
     * A local file path, or a stage file, as a URL the WebView can load.
     */
    public String getMappedFileUrl(String raw) {
        if (raw == null || raw.isEmpty()) {
            return "";
        }
        if (raw.contains("://")) {
            return raw;
        }
        if (new java.io.File(raw).isAbsolute() && new java.io.File(raw).exists()) {
            return worker.getLocalFileUrl(new java.io.File(raw));
        }
        return worker.getMappedFileUrl(resolve(raw));
    }

    private String resolve(String raw) {
        if (raw == null || raw.isEmpty() || raw.contains("://") || raw.startsWith("/")) {
            return raw;
        }
        String path = definition.optString("path");
        if (path.contains("://")) {
            return path.substring(0, path.lastIndexOf('/') + 1) + raw;
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? raw : "/" + path.substring(0, slash + 1) + raw;
    }

    public void launchStage(String stage) {
        worker.launchStage(stage);
    }

    public void next() {
        worker.next(this);
    }

    public void finish() {
        worker.finish(this);
    }

    public void finishTo(String stage) {
        worker.finishTo(stage);
    }

    public void finishWithReturnValue(String value) {
        worker.finishWithReturnValue(this, value);
    }

    public void replaceStage(String stage) {
        worker.replaceStage(this, stage);
    }

    /**
     * The page went away by itself (closed by the app, not by the worker): it leaves the stack
     * without an event.
     */
    public void close() {
        worker.close(this);
    }
}
