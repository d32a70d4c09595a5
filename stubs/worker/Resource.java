// Stand-in for the SDK's native core library (package worker): an app-side source of stage files.
package worker;

/**
 * Registered through Worker.registryResource. When one is registered, the worker asks it first
 * for the registry and the stage files; null means it does not have the file.
 */
public interface Resource {
    byte[] read(String path);
}
