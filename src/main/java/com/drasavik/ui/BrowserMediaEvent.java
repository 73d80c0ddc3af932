package com.drasavik.ui;

/**
 * A media item to download: posted by the browser module when it finds one in a page, and by the
 * player's download buttons.
 */
public final class BrowserMediaEvent {
    private final String title;
    private final String platform;
    private final String thumbnail;
    private final String url;
    private final int mediaType;

    public BrowserMediaEvent(String title, String platform, String thumbnail, String url, int mediaType) {
        this.title = title;
        this.platform = platform;
        this.thumbnail = thumbnail;
        this.url = url;
        this.mediaType = mediaType;
    }

    public String getTitle() {
        return title;
    }

    public String getPlatform() {
        return platform;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public int getMediaType() {
        return mediaType;
    }
}
