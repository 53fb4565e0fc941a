/*
 * Starts the app's shared services once per process: the engine first, then the image loader with
 * its default configuration, the IM SDK and its app context, and last push registration, whose
 * returned platform code is saved in the engine's config.
 */
package com.health.client.user;

import android.app.Application;

import com.health.client.user.engine.PTEngine;
import com.health.client.user.im.RCAppContext;
import com.health.client.user.utils.DeviceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;

/**
 * 应用入口: 初始化引擎(配置/消息/网络/各管理类), 图片加载, IM与推送
 */
public class PTApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PTEngine.singleton().init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        RongIM.init(this);
        RCAppContext.init(this);
        PTEngine.singleton().getConfig().setPushPlatForm(new DeviceUtil(this).registerPush());
    }
}
