/*
 * Turns a NewsInfo into a list row with a title, description, article URL and at most one picture
 * FileItem. update refreshes the same object for a new NewsInfo and index. Both return at once on
 * null.
 */
package com.health.client.common.item;

import android.text.TextUtils;

import com.health.client.common.utils.BaseConstant;
import com.health.core.domain.news.NewsInfo;

import java.util.ArrayList;

public class HealthNewsItem extends BaseItem {
    public String title;
    public String des;
    public String articleUrl;
    public NewsInfo mNewsInfo;

    public HealthNewsItem(int type) {
        super(type);
    }

    public HealthNewsItem(NewsInfo newsInfo, int type, int index) {
        super(type);
        if (newsInfo == null) return;
        if (newsInfo.getId() != null) {
            id = newsInfo.getId();
        }
        mNewsInfo=newsInfo;
        key = BaseConstant.createItemKey(id, index);
        title = newsInfo.getTitle();
        des = newsInfo.getDescription();
        articleUrl = newsInfo.getArticleUrl();
        // The picture entry is added only for a non-empty URL, so a news item without one keeps
        // files null.
        if (!TextUtils.isEmpty(newsInfo.getPicUrl())) {
            FileItem fileItem = new FileItem(id, 0, type, key);
            fileItem.url = newsInfo.getPicUrl();

            fileItem.loadTag = null;
            fileItem.scaleType = 2;
            fileItem.loadState = 0;
            if (files == null) {
                files = new ArrayList<FileItem>();
            }
            files.add(fileItem);
        }
    }

    public void update(NewsInfo newsInfo, int index) {
        if (newsInfo == null) return;
        // A null id keeps the id from the previous build rather than resetting it to 0.
        if (newsInfo.getId() != null) {
            id = newsInfo.getId();
        }
        key = BaseConstant.createItemKey(id, index);
        title = newsInfo.getTitle();
        des = newsInfo.getDescription();
        articleUrl = newsInfo.getArticleUrl();
        String url = null;
        if (files != null && !files.isEmpty()) {
            url = files.get(0).url;
        }
        // TextUtils.equals treats two nulls as equal, so an unchanged URL keeps the existing
        // FileItem with its loadState and loadTag. Any other value, empty included, replaces the
        // list with one new entry.
        if (!TextUtils.equals(url, newsInfo.getPicUrl())) {
            if (files != null) {
                files.clear();
            } else {
                files = new ArrayList<FileItem>();
            }
            FileItem fileItem = new FileItem(id, 0, type, key);
            fileItem.url = newsInfo.getPicUrl();

            fileItem.loadTag = null;
            fileItem.scaleType = 2;
            fileItem.loadState = 0;

            files.add(fileItem);
        }
    }

}
