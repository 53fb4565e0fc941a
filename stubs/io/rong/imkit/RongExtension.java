// Stand-in for RongCloud IMKit's RongExtension: the conversation screen's extension bar, one button per plugin of
// the registered extension modules. It starts activities for plugins and hands their results back.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class RongExtension extends LinearLayout {

    private final Fragment mFragment;
    private final Conversation.ConversationType mConversationType;
    private final String mTargetId;
    private final SparseArray<IPluginModule> mPending = new SparseArray<IPluginModule>();

    public RongExtension(Context context, Fragment fragment, Conversation.ConversationType conversationType, String targetId) {
        super(context);
        mFragment = fragment;
        mConversationType = conversationType;
        mTargetId = targetId;
        setOrientation(HORIZONTAL);
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            for (final IPluginModule plugin : module.getPluginModules(conversationType)) {
                Button button = new Button(context);
                button.setText(plugin.obtainTitle(context));
                button.setCompoundDrawablesWithIntrinsicBounds(null, plugin.obtainDrawable(context), null, null);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        plugin.onClick(mFragment, RongExtension.this);
                    }
                });
                addView(button);
            }
        }
    }

    public Conversation.ConversationType getConversationType() {
        return mConversationType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        mPending.put(requestCode, plugin);
        mFragment.startActivityForResult(intent, requestCode);
    }

    /** Hands an activity result to the plugin that asked for it. */
    public void onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        IPluginModule plugin = mPending.get(requestCode);
        if (plugin != null) {
            mPending.remove(requestCode);
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
