/*
 * Turns the JSON text of a custom chat message into a list item for display, and loads the cover
 * image of a health news item. getBaseItemFromContent reads the message type and payload from the
 * outer JSON. It then hands the payload to one private converter per type. Each converter parses
 * the payload into a domain object and wraps it in a BaseItem subclass, returning null on empty or
 * unparseable input. loadNewsImage works on its own and uses the instance's Handler to set the
 * image on the thread that created this object.
 */
package com.health.client.user.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.ImageLoader;
import com.health.client.common.healthrecord.item.AntiAgingShareInfo;
import com.health.client.common.item.AntiagingItem;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.ConsultItem;
import com.health.client.common.item.FileItem;
import com.health.client.common.item.HealthCareItem;
import com.health.client.common.item.HealthNewsItem;
import com.health.client.common.item.IMHealthArchives;
import com.health.client.common.item.IMHealthArchivesItem;
import com.health.client.common.item.MyPlanInfoForIM;
import com.health.client.common.item.OrderItem;
import com.health.client.common.item.QuestionListItem;
import com.health.client.common.item.RecordDataItem;
import com.health.client.common.item.SimpleListItem;
import com.health.client.common.item.SurveyInfo;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.Utils;
import com.health.client.user.engine.Config;
import com.health.core.domain.antiAging.AntiAgingInfo;
import com.health.core.domain.consult.ConsultInfo;
import com.health.core.domain.news.NewsInfo;
import com.health.core.domain.order.OrderInfo;
import com.health.core.domain.record.RecordSet;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class CustomMessageUtil {

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this object. Construction must happen on a thread that has a Looper, and image
     * callbacks from loadNewsImage run on that thread.
     */
    final Handler mHandler = new Handler();

    /**
     * Parses the outer JSON into string pairs, reads customizeMessageType as an int and routes
     * custom_data to the matching converter. Returns null for empty content, a missing or empty
     * type, a type with no branch, or any exception thrown while parsing or converting.
     */
    public BaseItem getBaseItemFromContent(String content) {
        BaseItem baseItem = null;
        if (TextUtils.isEmpty(content))
            return baseItem;
        try {
            Gson gson = GsonUtil.createGson();
            // Every value is read as a String, so custom_data is carried as text here and parsed a
            // second time by the chosen converter.
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            HashMap<String, String> hashMap = gson.fromJson(content, type);
            if (hashMap == null || TextUtils.isEmpty(hashMap.get("customizeMessageType")))
                return baseItem;
            // A non-numeric type such as "abc" makes Integer.valueOf throw NumberFormatException,
            // which the catch below turns into a null result.
            int messageType = Integer.valueOf(hashMap.get("customizeMessageType"));

            // Branches compare against the constants' values, not their names. For example, a type
            // of "8" equals TYPE_NEWS and goes to transferHealthArchivesMessage2Item.
            if (messageType == TYPE_DRUG) { /*调查问卷*/
                baseItem = transferQuestion2Item(hashMap.get("custom_data"));

            } else if (messageType == TYPE_SUGAR) { /*健康资讯*/
                baseItem = transferNewa2Item(hashMap.get("custom_data"));

            } else if (messageType == TYPE_SYMPTOM) { /*健康数据*/
                baseItem = transferHealthDataSet2Item(hashMap.get("custom_data"));

            } else if (messageType == TYPE_BASIC) {
                baseItem = transferExpiredMessage2Item(hashMap.get("custom_data"));/*到期提醒*/
            } else if(messageType == TYPE_UNKOWN) {
                baseItem = transferHealthCare2Item(hashMap.get("custom_data"));
            } else if (messageType == TYPE_QUESTION) {
                baseItem = transferConsultMessage2Item(hashMap.get("custom_data"));
            } else if (messageType == TYPE_NEWS) {
                baseItem = transferHealthArchivesMessage2Item(hashMap.get("custom_data"));
            } else if (messageType == TYPE_CONSULT) {
                baseItem = transferDelayMessage2Item(hashMap.get("custom_data")); /*延期提醒*/
            } else if (messageType == TYPE_HEALTH_ARCHIVES) {
                baseItem = transferAntiagingMessage2Item(hashMap.get("custom_data"));
            } else if (messageType == 11) {
                baseItem = transferAntiagingDidpayMessage2Item(hashMap.get("custom_data"));
            } else if (messageType == 12) {
                // custom_process_state is passed through as read and is null when the key is
                // absent.
                baseItem = transferAntiagingProcessMessage2Item(hashMap.get("custom_data"), hashMap.get("custom_process_state"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseItem;
    }

    /**
     * Each converter follows the same pattern: empty text returns null, a parse failure is logged
     * and leaves the domain object null, and only a parsed object is wrapped into an item.
     */
    private BaseItem transferHealthDataSet2Item(String dataContent) {
        BaseItem baseItem = null;
        if (TextUtils.isEmpty(dataContent))
            return baseItem;
        Gson gson = GsonUtil.createGson();
        RecordSet item = null;
        try {
            item = gson.fromJson(dataContent, RecordSet.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (item != null) {
            baseItem = new RecordDataItem(item, 0);
        }

        return baseItem;
    }

    private BaseItem transferQuestion2Item(String dataContent) {
        BaseItem baseItem = null;
        if (TextUtils.isEmpty(dataContent))
            return baseItem;
        Gson gson = GsonUtil.createGson();
        SurveyInfo item = null;
        try {
            item = gson.fromJson(dataContent, SurveyInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (item != null) {
            baseItem = new QuestionListItem(item, 7);
        }

        return baseItem;
    }

    private BaseItem transferNewa2Item(String dataContent) {
        BaseItem baseItem = null;
        if (TextUtils.isEmpty(dataContent))
            return baseItem;
        Gson gson = GsonUtil.createGson();
        NewsInfo item = null;
        try {
            item = gson.fromJson(dataContent, NewsInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (item != null) {
            baseItem = new HealthNewsItem(item, 8, 0);
        }

        return baseItem;
    }

    /**
     * Does not parse the payload; the raw text is passed to SimpleListItem as is, so any non-empty
     * string yields an item.
     */
    private BaseItem transferExpiredMessage2Item(String dataContent) {
        BaseItem baseItem = null;
        if (TextUtils.isEmpty(dataContent))
            return baseItem;
        Gson gson = GsonUtil.createGson();
        try {
            baseItem = new SimpleListItem(null, dataContent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return baseItem;
    }

    private BaseItem transferHealthCare2Item(String dataContent) {
        BaseItem baseItem = null;
        if (TextUtils.isEmpty(dataContent))
            return baseItem;
        Gson gson = GsonUtil.createGson();
        MyPlanInfoForIM item = null;
        try {
            item = gson.fromJson(dataContent, MyPlanInfoForIM.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (item != null) {
            // Only the title and category id of the parsed plan are kept in the item.
            baseItem = new HealthCareItem(item.getTitle(), item.getCategoryId(), 0);
        }

        return baseItem;
    }

    private BaseItem transferConsultMessage2Item(String dataContent) {
        BaseItem baseItem = null;
        if (TextUtils.isEmpty(dataContent))
            return baseItem;
        Gson gson = GsonUtil.createGson();
        ConsultInfo item = null;
        try {
            item = gson.fromJson(dataContent, ConsultInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (item != null) {
            baseItem = new ConsultItem(item, 9);
        }

        return baseItem;
    }

    /**
     * Same handling as transferExpiredMessage2Item: the raw text is wrapped without parsing.
     */
    private BaseItem transferDelayMessage2Item(String dataContent) {
        BaseItem baseItem = null;
        if (TextUtils.isEmpty(dataContent))
            return baseItem;
        Gson gson = GsonUtil.createGson();
        try {
            baseItem = new SimpleListItem(null, dataContent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return baseItem;
    }

    private BaseItem transferHealthArchivesMessage2Item(String dataContent) {
        BaseItem baseItem = null;
        if (TextUtils.isEmpty(dataContent))
            return baseItem;
        Gson gson = GsonUtil.createGson();
        IMHealthArchives item = null;
        try {
            item = gson.fromJson(dataContent, IMHealthArchives.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (item != null) {
            baseItem = new IMHealthArchivesItem(item, 10);
        }

        return baseItem;
    }

    private BaseItem transferAntiagingMessage2Item(String dataContent) {
        BaseItem baseItem = null;
        if (TextUtils.isEmpty(dataContent))
            return baseItem;
        Gson gson = GsonUtil.createGson();
        AntiAgingShareInfo item = null;
        try {
            item = gson.fromJson(dataContent, AntiAgingShareInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (item != null) {
            baseItem = new AntiagingItem(item, 0);
        }

        return baseItem;
    }

    private BaseItem transferAntiagingDidpayMessage2Item(String dataContent) {
        BaseItem baseItem = null;
        if (TextUtils.isEmpty(dataContent))
            return baseItem;
        Gson gson = GsonUtil.createGson();
        OrderInfo item = null;
        try {
            item = gson.fromJson(dataContent, OrderInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (item != null) {
            baseItem = new OrderItem(item, 0);
        }

        return baseItem;
    }

    /**
     * Parses the payload as AntiAgingInfo and attaches the separate state string, which may be
     * null.
     */
    private BaseItem transferAntiagingProcessMessage2Item(String dataContent, String state) {
        BaseItem baseItem = null;
        if (TextUtils.isEmpty(dataContent))
            return baseItem;
        Gson gson = GsonUtil.createGson();
        AntiAgingInfo item = null;
        try {
            item = gson.fromJson(dataContent, AntiAgingInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (item != null) {
            baseItem = new AntiagingItem(item, state, 0);
        }

        return baseItem;
    }

    /**
     * Message type codes. TYPE_LIPID and TYPE_PRESSURE (0 and 1) match no branch in
     * getBaseItemFromContent, so those types yield null.
     */
    public static final int TYPE_LIPID = 0;
    public static final int TYPE_PRESSURE = 1;
    public static final int TYPE_SUGAR = 2;
    public static final int TYPE_DRUG = 3;
    public static final int TYPE_SYMPTOM = 4;
    public static final int TYPE_BASIC = 5;
    public static final int TYPE_UNKOWN = 6;
    public static final int TYPE_QUESTION = 7;
    public static final int TYPE_NEWS = 8;
    public static final int TYPE_CONSULT = 9;
    public static final int TYPE_HEALTH_ARCHIVES = 10;

    /**
     * Starts loading the first attached image of a news item into mTopimg, backed by a local jpg
     * cache file. Returns null when there is no usable first file, otherwise whatever the image
     * loader returns at once.
     */
    public Bitmap loadNewsImage(final View buttonView, HealthNewsItem item, final ImageView mTopimg) {


        Bitmap topBitmap = null;

        FileItem topItem = null;
        if (item != null) {
            // Only the first file in the list is used; an empty or null list leaves topItem null.
            List<FileItem> list = item.getAllFileItems();
            if (list != null && !list.isEmpty()) {
                topItem = list.get(0);
            }
        }
        // Width and height must both be positive and the url non-empty, or nothing is loaded and
        // null is returned.
        if (topItem != null && topItem.displayWidth > 0 && topItem.displayHeight > 0 && !TextUtils.isEmpty(topItem.url)) {
            String muralUrl = topItem.url;
            // The cache file name is the MD5 from Utils.getUrlMD5 plus ".jpg", placed under the
            // news cache directory.
            String localCompressFile = Config.getHealthNewsCachePath() + File.separator + Utils.getUrlMD5(topItem) + ".jpg";
            // Records the cache path on the item itself, so later readers of cachedFile see where
            // the image is stored.
            topItem.cachedFile = localCompressFile;
            if(!TextUtils.isEmpty(localCompressFile)){
                String murPrefUrl = localCompressFile;
                ImageLoader.OnLoadedListener onLoadedListener = new ImageLoader.OnLoadedListener() {
                    @Override
                    public void onProgress(String localPath, int progress, int total) {

                    }

                    @Override
                    public void onLoad(Object tag, String localPath, int loadState, final Bitmap bitmap) {
                        // The view update is posted through mHandler so it runs on the thread that
                        // created this object rather than the one delivering the callback.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The cast relies on the tag being the ImageView handed to
                                // getBitmapFitOut. A null bitmap shows a flat light-gray drawable
                                // instead.
                                if (bitmap != null) {
                                    ((ImageView) tag).setImageBitmap(bitmap);
                                } else {
                                    ((ImageView) tag).setImageDrawable(new ColorDrawable(Color.parseColor("#f0f0f0")));
                                }
                            }
                        });

                    }
                };
                // Keeps the listener referenced from the file item.
                topItem.loadTag = onLoadedListener;

                ImageLoader imageloader = BaseEngine.singleton().getImageLoader();
                // mTopimg is passed as the tag that onLoad casts back to ImageView. The returned
                // bitmap is whatever the loader gives right away and may be null.
                topBitmap = imageloader.getBitmapFitOut(murPrefUrl, muralUrl, topItem.displayWidth, topItem.displayHeight, 0, onLoadedListener, mTopimg, true);
            }
        }
        return topBitmap;
    }
}
