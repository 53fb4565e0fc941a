// Stand-in for RongCloud IMKit's RongExtension: the conversation screen's input bar, a text field (rc_edit_text)
// with its send button (rc_send_toggle) that sends a TextMessage, then one button per plugin of the registered
// extension modules. It starts activities for plugins and hands their results back.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Builds the input bar in code. It has a weighted text field and a send button, which sends
 * non-empty text as a TextMessage through RongIM and then clears the field. It then adds one
 * button per plugin of every registered extension module. A plugin's request code stays mapped to
 * it in mPending until onActivityPluginResult passes on the result and drops the entry.
 */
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
        final EditText input = new EditText(context);
        input.setId(getResources().getIdentifier("rc_edit_text", "id", context.getPackageName()));
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setId(getResources().getIdentifier("rc_send_toggle", "id", context.getPackageName()));
        send.setText("发送");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    RongIM.getInstance().sendMessage(Message.obtain(mTargetId, mConversationType, TextMessage.obtain(text)),
                            null, null, null);
                    input.setText("");
                }
            }
        });
        addView(send);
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
