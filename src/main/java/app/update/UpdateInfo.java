/*
 * Plain holder for update details that UpdateDialog reads.
 */
package app.update;

/**
 * 更新信息
 */
public class UpdateInfo {
    public String version;
    public String content;
    public int versionCode;
    // 0-不强制更新 1-强制更新
    public int forceUpdate;
    public String url;
    /**
     * Not read by UpdateDialog.
     */
    public int update;
}
