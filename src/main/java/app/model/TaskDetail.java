/*
 * Plain mutable holder for one task's details: display text, download and image URLs, app and
 * package identity, package size, status, reward and claim limit. Fields are public and also
 * reachable through getters and setters that do no validation or conversion.
 */
package app.model;

/**
 * 任务详情
 */
public class TaskDetail {
    /**
     * 任务名称
     */
    public String title;
    /**
     * 下载地址
     */
    public String downloadUrl;
    /**
     * 任务介绍
     */
    public String description;
    /**
     * 包大小
     */
    public long size;
    /**
     * 应用ID
     */
    public String appId;
    /**
     * 包名
     */
    public String packageName;
    /**
     * 任务状态
     */
    public int status;
    /**
     * 奖励金币数
     */
    public int reward;
    /**
     * 可领取次数
     */
    public int limit;
    /**
     * 图标地址
     */
    public String logoUrl;
    /**
     * 封面地址
     */
    public String coverUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Size is a long, so values beyond the int range are kept. No unit conversion happens here.
     */
    public long getSize() {
        return size;
    }

    public String getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getReward() {
        return reward;
    }

    public int getLimit() {
        return limit;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * Status is a raw int with no constants or checks in this class, so callers must agree on what
     * each value means.
     */
    public int getStatus() {
        return status;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * Reward and limit accept any int, including negatives and zero, and nothing here clamps them.
     */
    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
