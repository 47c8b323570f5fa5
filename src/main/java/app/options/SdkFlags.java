package app.options;

/**
 * 上报标识的默认开关
 */
public final class SdkFlags {
    // SdkFacade.FLAG_ONE | FLAG_TWO | FLAG_FOUR | FLAG_EIGHT | FLAG_SIXTEEN，FLAG_SIXTY_FOUR 默认关闭
    public static final long mask = 0x0000001FL;
}
