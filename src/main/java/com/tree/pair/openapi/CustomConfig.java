/*
 * Process-wide static flags read by other code; both default to false, meaning the back arrow is
 * shown and SDK integration applies.
 */
package com.tree.pair.openapi;

public class CustomConfig {

    /**
     * 隐藏页面头部主页返回箭头;
     * true:隐藏,false:非隐藏,默认非隐藏
     */
    public static boolean isHideMainBack = false;
    /**
     * isApp为true表示该集成方式是App,false表示该集成方式是SDK.
     * 默认为SDK
     */
    public static boolean isApp = false;
}
