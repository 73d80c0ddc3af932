/*
 * Holds one media item's data as plain fields with getters and setters. from() builds one from a
 * browser media event, and getFileName() derives the name a download is saved under.
 */
package com.drasavik.ui;

import android.net.Uri;

/**
 * One downloadable media item: a row of the MediaEntity table (title, file path, thumbnail, media
 * URL, size, time, download id, source) plus the page it came from.
 */
public final class ResourceEntity {
    /**
     * Values of mediaType. A new entity is a video until it is set otherwise.
     */
    public static final int MEDIA_VIDEO = 1;
    public static final int MEDIA_IMAGE = 2;

    private int id;
    private String title;
    private String path;
    private String thumbnail;
    private String url;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private long timestamp;
    private int downloadId;
    private String source;
    private String sourceUrl;
    private int sourceColor;
    private int mediaType = MEDIA_VIDEO;

    /**
     * The event's URL becomes both the media URL and the source page.
     */
    public static ResourceEntity from(BrowserMediaEvent event) {
        ResourceEntity entity = new ResourceEntity();
        entity.setTitle(event.getTitle());
        entity.setSource(event.getPlatform());
        entity.setThumbnail(event.getThumbnail());
        entity.setUrl(event.getUrl());
        entity.setSourceUrl(event.getUrl());
        entity.setMediaType(event.getMediaType());
        entity.setTimestamp(System.currentTimeMillis());
        return entity;
    }

    /**
     * A file name made from the title (else the URL's last segment) and the extension of the URL,
     * or of the media type when the URL has none.
     */
    public String getFileName() {
        // Example: url ".../abc.MP4?x=1" with title "My clip!" gives segment "abc.MP4", since the
        // query is not part of the path. Its extension ".mp4" is lowercased, and the title becomes
        // "My_clip_", so the result is "My_clip_.mp4".
        String segment = url == null ? null : Uri.parse(url).getLastPathSegment();
        String base = title;
        String extension = mediaType == MEDIA_IMAGE ? ".jpg" : ".mp4";
        if (segment != null) {
            int dot = segment.lastIndexOf('.');
            // dot > 0 skips names that start with a dot. The extension may be at most five
            // characters, dot included: ".webm" is kept, while "a.jpeg2" keeps its whole text and
            // gets the media-type extension.
            if (dot > 0 && segment.length() - dot <= 5) {
                extension = segment.substring(dot).toLowerCase();
                segment = segment.substring(0, dot);
            }
        }
        if (base == null || base.trim().isEmpty()) {
            base = segment;
        }
        if (base == null || base.trim().isEmpty()) {
            // With no title and no URL segment, the name uses the timestamp; a timestamp of 0
            // gives "media_0".
            base = "media_" + timestamp;
        }
        // Each run of characters other than letters, digits, ".", "_" and "-" (in any script)
        // becomes a single "_".
        base = base.trim().replaceAll("[^\\p{L}\\p{N}._-]+", "_");
        // The 64-character cap applies to the base only, so the extension is added on top.
        if (base.length() > 64) {
            base = base.substring(0, 64);
        }
        return base + extension;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public void setThumbnailWidth(int thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public void setThumbnailHeight(int thumbnailHeight) {
        this.thumbnailHeight = thumbnailHeight;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public int getSourceColor() {
        return sourceColor;
    }

    public void setSourceColor(int sourceColor) {
        this.sourceColor = sourceColor;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }
}
