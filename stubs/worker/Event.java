// Stand-in for the SDK's native core library (package worker): one event for the app's event loop.
package worker;

import java.util.concurrent.CountDownLatch;

/**
 * What the worker asks the app to do, handed out by Worker.eventGet(). Commands:
 * "launch" (module = page type, name = stage id, path = page URL, tag = page id), "finish"
 * (tag = page id), "shutdown", "updateError" (name = what failed, path = the error; the worker
 * waits for updateChoice), "fatalError" (path = the error), "gray" (a gray update download has
 * started; its progress is the env value worker_downloadpers) and "resIndex" (name = "start" or
 * "end" of the resource indexing).
 */
public class Event {

    private final String command;
    private final String module;
    private final String name;
    private final String path;
    private final String tag;
    private final CountDownLatch answered = new CountDownLatch(1);
    private volatile long choice;

    Event(String command, String module, String name, String path, String tag) {
        this.command = command;
        this.module = module == null ? "" : module;
        this.name = name == null ? "" : name;
        this.path = path == null ? "" : path;
        this.tag = tag == null ? "" : tag;
    }

    public String getCommand() {
        return command;
    }

    public String getModule() {
        return module;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getTag() {
        return tag;
    }

    /**
     * The app's answer to an update error: 1 retries, anything else gives up.
     */
    public void updateChoice(long choice) {
        this.choice = choice;
        answered.countDown();
    }

    long awaitChoice() throws InterruptedException {
        answered.await();
        return choice;
    }
}
