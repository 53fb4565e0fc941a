/*
 * Groups push helpers around one context. `showMsgType` posts a system notification for type 2
 * push info, whose tap opens `Launcher` with jump extras. `pushMsgJump` instead records the push
 * type and a jump flag in the engine config and starts `Launcher` straight away. The remaining
 * methods switch the receivers and services of three push providers on or off through
 * `PackageManager`.
 */
package com.health.client.user.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.health.client.user.R;
import com.health.client.user.activity.Launcher;
import com.health.client.user.engine.PTEngine;
import com.health.core.domain.push.PushInfo;
import com.igexin.sdk.PushReceiver;
import com.igexin.sdk.PushService;
import com.xiaomi.push.service.XMPushService;

import io.rong.push.platform.HMSReceiver;

public class PushUtils {
	/**
	 * Used by `pushMsgJump` and the enable/disable methods; `showMsgType` uses its own context
	 * argument instead.
	 */
	private Context mContext;
	public PushUtils(Context context) {
		mContext = context;
	}

	/**
	 * Notifications形式推送
	 */
	public void showMsgType(Context context,PushInfo pushinfo) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.mipmap.ic_launcher;
		CharSequence contentTitle = pushinfo.getTitle();
		CharSequence contentText = pushinfo.getText();
		CharSequence tickerText = pushinfo.getTickerText();//在手机顶端显示
		PendingIntent contentIntent;
		// Only type 2 posts a notification; any other type returns without showing anything.
		int type = pushinfo.getType();
		Intent notificationIntent = new Intent(context,Launcher.class);
		
		notificationIntent.putExtra("PushJumpFlag", true);
		// `NEW_TASK` is needed because the context passed in may not be an Activity.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (type == 2) {
			notificationIntent.putExtra("PushType", 2);
			// Request code 0 with `FLAG_UPDATE_CURRENT` reuses one `PendingIntent` and refreshes
			// its extras, so the latest extras apply.
			contentIntent = PendingIntent.getActivity(context,
					0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification.Builder(context)
					.setTicker(context.getString(R.string.app_name) + ":" + tickerText)
					.setAutoCancel(true)
					.setContentTitle(contentTitle).setContentText(contentText)
					.setContentIntent(contentIntent).setSmallIcon(icon)
					.setWhen(System.currentTimeMillis()).build();
				// The tag is the type text and the id is 0, so each new type 2 notification
				// replaces the previous one rather than stacking.
				mNotificationManager.notify(pushinfo.getType().toString(),0,notification);
		}
	}
	
	public void pushMsgJump(PushInfo pushInfo){
		int type = pushInfo.getType();
		Intent intent = new Intent(mContext, Launcher.class);
		// `mContext` can be a receiver's context, as in `MyHWReceiver`, so a new task is required
		// to start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Set before the start so `Launcher` can read them. Example: type 2 is stored as short 2
		// with the jump flag true.
		PTEngine.singleton().getConfig().setPushType((short)type);
		PTEngine.singleton().getConfig().setPushJumpFlag(true);
		mContext.startActivity(intent);
	}
	
	/**
	 * `DONT_KILL_APP` keeps the running process alive while the component state changes.
	 */
	public void enableHuaweiPush(){
		PackageManager pm = mContext.getPackageManager();  
        ComponentName reveiver = new ComponentName(mContext, MyHWReceiver.class);
        ComponentName service = new ComponentName(mContext, HMSReceiver.class);
        pm.setComponentEnabledSetting(reveiver,  
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,  
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(service,  
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,  
                PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Disables the same two components that `enableHuaweiPush` turns on, so the system stops
	 * delivering to them.
	 */
	public void disableHuaweiPush(){
		PackageManager pm = mContext.getPackageManager();  
        ComponentName reveiver = new ComponentName(mContext, MyHWReceiver.class);
        ComponentName service = new ComponentName(mContext, HMSReceiver.class);
        pm.setComponentEnabledSetting(reveiver,  
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,  
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(service,  
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,  
                PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Getui uses three components: the app's receiver plus the SDK's `PushReceiver` and
	 * `PushService`.
	 */
	public void enableGetuiPush(){
		PackageManager pm = mContext.getPackageManager();  
        ComponentName reveiver = new ComponentName(mContext, MyGTReceiver.class);
        ComponentName receiver1 = new ComponentName(mContext, PushReceiver.class);
        ComponentName service = new ComponentName(mContext, PushService.class);
        pm.setComponentEnabledSetting(reveiver,  
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,  
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(receiver1,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(service,  
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,  
                PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Disables the same three components as `enableGetuiPush`, in the same order.
	 */
	public void disableGetuiPush(){
		PackageManager pm = mContext.getPackageManager();  
        ComponentName reveiver = new ComponentName(mContext, MyGTReceiver.class);
        ComponentName receiver1 = new ComponentName(mContext, PushReceiver.class);
        ComponentName service = new ComponentName(mContext, PushService.class);
        pm.setComponentEnabledSetting(reveiver,  
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,  
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(receiver1,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(service,  
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,  
                PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Xiaomi uses the app's receiver and the SDK's `XMPushService`.
	 */
	public void enableXiaomiPush(){
		PackageManager pm = mContext.getPackageManager();  
        ComponentName reveiver = new ComponentName(mContext, MyXMReceiver.class);
        ComponentName service = new ComponentName(mContext, XMPushService.class);
        pm.setComponentEnabledSetting(reveiver,  
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,  
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(service,  
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,  
                PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Turns off the two components that `enableXiaomiPush` enables.
	 */
	public void disableXiaomiPush(){
		PackageManager pm = mContext.getPackageManager();  
        ComponentName reveiver = new ComponentName(mContext, MyXMReceiver.class);
        ComponentName service = new ComponentName(mContext, XMPushService.class);
        pm.setComponentEnabledSetting(reveiver,  
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,  
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(service,  
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,  
                PackageManager.DONT_KILL_APP);
	}
}
