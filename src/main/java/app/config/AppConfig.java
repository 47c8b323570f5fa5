/*
 * Build-time constants exposed as static finals for compile-time use; VERSION_NAME matches the
 * version string the upgrade check sends.
 */
package app.config;

/**
 * 构建时配置。
 */
public final class AppConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.example.matrix";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "matrix";
    public static final int VERSION_CODE = 72;
    public static final String VERSION_NAME = "7.2";
    public static final String CHANNEL = "";
    public static final String SECRET_KEY = "";
    public static final String ACCESS_TOKEN = "";
    public static final String SERVER_HOST = "";
}
