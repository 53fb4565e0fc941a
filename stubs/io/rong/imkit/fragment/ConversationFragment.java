// Stand-in for RongCloud IMKit's ConversationFragment: one conversation, given by a URI
// rong://<package>/conversation/<type>?targetId=..: the stored messages in a list (kept up to date and marked read
// while shown) above the extension bar (id rc_extension). Without a targetId the list is left to the adapter.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.RongExtension;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Unlike IMKit's fragment, which fetches history through asynchronous RongIMClient callbacks, this
 * stub reads stored messages synchronously and reloads the whole list whenever the store changes
 * while resumed.
 */
public class ConversationFragment extends Fragment implements AbsListView.OnScrollListener {

    private Uri mUri;
    private Conversation.ConversationType mConversationType;
    private String mTargetId;
    private MessageListAdapter mAdapter;
    private ListView mListView;
    private RongExtension mExtension;

    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public void setUri(Uri uri) {
        mUri = uri;
    }

    /** The adapter of the message list; subclasses may supply their own. */
    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    public MessageListAdapter getMessageAdapter() {
        return mAdapter;
    }

    /** Reads the conversation type and target from the URI. */
    protected void initFragment(Uri uri) {
        if (uri == null) {
            return;
        }
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (type.getName().equals(uri.getLastPathSegment())) {
                mConversationType = type;
            }
        }
        mTargetId = uri.getQueryParameter("targetId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        if (mUri == null) {
            mUri = getActivity().getIntent().getData();
        }
        initFragment(mUri);
        mAdapter = onResolveAdapter(context);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mListView = new ListView(context);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        layout.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mExtension = new RongExtension(context, this, mConversationType, mTargetId);
        mExtension.setId(context.getResources().getIdentifier("rc_extension", "id", context.getPackageName()));
        layout.addView(mExtension, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addStoreWatcher(mRefresh);
        refresh();
    }

    @Override
    public void onPause() {
        RongIMClient.getInstance().removeStoreWatcher(mRefresh);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mExtension.onActivityPluginResult(requestCode, resultCode, data);
    }

    /**
     * Empty here, so scrolling to the top loads no older messages, unlike IMKit's fragment.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /** Shows the conversation's stored messages, newest at the bottom, and marks them read. */
    private void refresh() {
        if (mTargetId == null || mConversationType == null || mAdapter == null) {
            return;
        }
        RongIMClient.getInstance().clearMessagesUnreadStatus(mConversationType, mTargetId);
        mAdapter.clear();
        for (Message message : RongIMClient.getInstance().getStoredMessages(mConversationType, mTargetId)) {
            mAdapter.add(UIMessage.obtain(message));
        }
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(mAdapter.getCount() - 1);
    }
}
