/*
 * Adds a health archive button to the RongCloud chat extension bar and sends the archive the user
 * picks. onClick saves the application context, conversation type and target from the extension,
 * then opens HealthArchivesTitleActivity for a result. When that activity returns OK under request
 * code 213, the chosen IMHealthArchives is serialized to JSON and sent to the saved target through
 * SendMessageUtil. The fields are written in onClick and read in onActivityResult, so a result is
 * handled correctly only after a click on this same instance.
 */
package com.health.client.user.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.health.client.common.healthrecord.activity.HealthArchivesTitleActivity;
import com.health.client.common.item.IMHealthArchives;
import com.health.client.common.utils.GsonUtil;
import com.health.client.user.R;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class HealthArchivesPlugin implements IPluginModule {
    private static final String TAG = HealthDataPlugin.class.getSimpleName();
    private Conversation.ConversationType conversationType;
    private String targetId;
    private Context context;

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.mipmap.ic_im_replaybar_health_archives);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.health_file);
    }

    @Override
    public void onClick(Fragment fragment, RongExtension rongExtension) {
        // The application context is stored rather than the activity, so the plugin keeps no
        // reference to the activity.
        context = fragment.getActivity().getApplicationContext();
        conversationType = rongExtension.getConversationType();
        targetId = rongExtension.getTargetId();
        Intent intent = new Intent(context, HealthArchivesTitleActivity.class);
        intent.putExtra("isshare", true);
        // 213 must match the request code checked in onActivityResult.
        rongExtension.startActivityForPluginResult(intent, 213, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && requestCode == 213) {
            if (intent != null) {
                // The archive arrives as a Serializable extra named data. If it is missing, the
                // value is null and nothing is sent.
                IMHealthArchives archives = (IMHealthArchives) intent.getSerializableExtra("data");
                Gson gson = GsonUtil.createGson();
                String data = gson.toJson(archives);
                if (archives != null) {
                    SendMessageUtil util = new SendMessageUtil(context);
                    util.sendP2PHealthArchives(data, targetId, conversationType);
                }
            }
        }
    }

}
