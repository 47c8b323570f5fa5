package sdk.api;

/**
 * SDK相关配置
 */
public final class SdkConfig {


    /**
     * 是否是测试环境
     */
    public static final boolean DEBUG = false;
    /**
     * 构建类型
     */
    public static final String BUILD_TYPE = "release";

    /**
     * 包名
     */
    public static final String PACKAGE_NAME = "com.reyun.mobdna";

}
