/*
 * Base for list rows: the view type, a numeric id, a key, and FileItem entries held as a list plus
 * an optional avatar.
 */
package com.health.client.common.item;

import java.util.ArrayList;
import java.util.List;

public class BaseItem {
    public int type;
    public long id;
    public String key;
    public FileItem avatarItem;
    public List<FileItem> files;

    public BaseItem(int type) {
        this.type = type;
    }

    public List<FileItem> getFileItems() {
        return files;
    }

    public FileItem getAvatarItem() {
        return avatarItem;
    }

    public List<FileItem> getAllFileItems() {
        // Builds a new list on each call, with the avatar last: two files plus an avatar give
        // three entries, and nothing set gives an empty list, never null.
        List<FileItem> fileItems = new ArrayList<FileItem>();
        if (files != null) {
            fileItems.addAll(files);
        }
        if (avatarItem != null) {
            fileItems.add(avatarItem);
        }
        return fileItems;
    }
}
