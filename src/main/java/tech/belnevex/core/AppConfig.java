/*
 * Compile-time constants for the build: debug and log switches, library package, build type,
 * version code and name, and base application id.
 */
package tech.belnevex.core;

final public class AppConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE = "tech.belnevex.core";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String BASE_APPLICATION_ID = "com.example.mobile.green";
    public static final boolean ENABLE_LOG = true;
}
