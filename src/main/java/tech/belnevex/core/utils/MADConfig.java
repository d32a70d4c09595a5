package tech.belnevex.core.utils;

/**
 * Global switches of the SDK. Engine sets the port-service values from EnvironmentConfig when it
 * initialises; the loaders and the WebView interception read them.
 */
public class MADConfig {
    /**
     * The port-service value that the app asked for in its EnvironmentConfig.
     */
    public static boolean configUsePortService = false;

    /**
     * Whether the worker serves the stage resources through its local HTTP port (127.0.0.1).
     * Without it, requests to 127.0.0.1 are answered by Engine.resourceApi.
     */
    public static boolean usePortService = false;

    /**
     * When true, WebView requests to 127.0.0.1 are not answered from the engine.
     */
    public static boolean disableLocalIntercept = false;

    public enum LaunchModel {
        SYNC
    }
}
