package com.drasavik.ui;

import android.graphics.drawable.Drawable;

/**
 * A link waiting to be parsed: a row of the ParsingEntity table (url, status, time, platform and
 * the platform's colour, taken from its icon).
 */
public final class ParseRequest {
    public static final int STATUS_PARSING = 0;

    private long createTime;
    private String platform;
    private Drawable icon;
    private String sourceUrl;
    private int status = STATUS_PARSING;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public int getStatus() {
        return status;
    }

    public int getSourceColor() {
        return PlatformColors.of(icon);
    }
}
