/*
 * Describes one media file of a list item and its load progress. The constructor links it to its
 * owner by id, key, type and index, leaving url, scaleType and the display sizes at their
 * defaults.
 */
package com.health.client.common.item;

public class FileItem {
    public long id;
    public String url;
    public String cachedFile;
    public boolean isVideo;
    public boolean local;
    public int loadState;
    public String key;
    public int itemType;
    public int index;
    public Object loadTag;
    public int displayWidth;
    public int displayHeight;
    public boolean isAvatar;
    public int scaleType;

    public FileItem(long id, int index, int itemType, String key) {
        this.id = id;
        this.itemType = itemType;
        this.key = key;
        this.index = index;
        this.loadState = 0;
        this.loadTag = null;
    }
}
