/*
 * Extends the RongCloud conversation fragment into a history view with its input extension bar
 * hidden, loading messages page by page from a local store or from the server as the list is
 * scrolled. onCreateView loads the first page, onScroll records whether the list is at its top or
 * bottom, and onScrollStateChanged acts on that once scrolling goes idle. The shared haveDone flag
 * blocks further edge fetches until the last row scrolls out of view. start advances by 20 after
 * the first load and after each top-edge load that finds local rows.
 */
package com.health.client.user.im;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.health.client.common.utils.Utils;
import com.health.client.user.R;
import com.health.client.user.activity.HistoryMessageActivity;
import com.health.client.user.engine.MsgMgr;
import com.health.client.user.engine.PTEngine;
import com.health.core.domain.im.IMMessageInfo;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;

import java.util.List;

public class ConversationFragmentEx extends ConversationFragment{
    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        // Later code casts getMessageAdapter() back to ConversationAdapterEx, so that cast depends
        // on this override.
        return new ConversationAdapterEx(context);
    }

    /**
     * Set in onCreateView by casting the host activity, so this fragment only works inside
     * HistoryMessageActivity; any other host throws ClassCastException.
     */
    HistoryMessageActivity activity;
    public ConversationAdapterEx adaper;

    boolean isLastRow = false;
    boolean isFirstRow =false;
    boolean haveDone = false;
    /**
     * start is the offset of the next local page and count is its size, and both are passed to
     * getIMMessageListFromDB.
     */
    private int start = 0;
    private int count = 20;
    private int type;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View layout = view.findViewById(R.id.rc_extension);
        layout.setVisibility(View.GONE);
        activity = (HistoryMessageActivity)getActivity();
        Bundle arguments = getArguments();
       // Throws if the fragment has no arguments. type is handed back to the activity on each list
       // refresh.
       type = arguments.getInt("type");
        arguments.getString("id");
        MsgMgr mgr = PTEngine.singleton().getMsgMgr();
        List<IMMessageInfo> list = mgr.getIMMessageListFromDB(start,count);
        activity.showWaitDialog();
        if(list != null && list.size() >0) {
            activity.updateList(type);
        }else {
            // When no local messages are found, the server is asked for history with a null time
            // and flag 0.
            PTEngine.singleton().getMsgMgr().getIMHistoryMessage(null,0);
        }
        start += 20;
        return view;
    }

    @Override
    protected void initFragment(Uri uri) {
        super.initFragment(uri);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);

            ListAdapter adapter = view.getAdapter();
            if(adapter!=null) {//当数据为空时，adapter==null;防止崩溃。
                Log.e("1--------",firstVisibleItem+"---"+visibleItemCount+"---"+totalItemCount);
                isFirstRow = false;
                // True when the last visible row is the final item: for example, first 10 plus 5
                // visible equals 15 total.
                isLastRow = (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0);
                // The top edge is recorded only while no fetch is pending.
                if (firstVisibleItem == 0 && totalItemCount == view.getCount() && haveDone==false) {
                    isFirstRow = true;
                }
                if((firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) && haveDone==false){
                     isLastRow = true;
                }
                // Once the last row is no longer visible, haveDone is cleared, which re-arms both
                // edge fetches.
                if((firstVisibleItem + visibleItemCount < totalItemCount && totalItemCount > 0)&& haveDone==true){
                    haveDone = false;
                }
            }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Runs when scrolling stops at the top. The oldest shown message's sent time, formatted
        // with milliseconds, is used only if the local store has no further page.
        if((haveDone == false) && (isFirstRow) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)){
            haveDone = true;
            isFirstRow = false;
            activity.showWaitDialog();
            adaper = (ConversationAdapterEx) getMessageAdapter();
            UIMessage uiMessage = adaper.getItem(0);
            String sentTime = Utils.timeStamp2Date(uiMessage.getMessage().getSentTime(), "yyyy-MM-dd HH:mm:ss.SSS");
            MsgMgr mgr = PTEngine.singleton().getMsgMgr();
            List<IMMessageInfo> list  = mgr.getIMMessageListFromDB(start,count);
            if(list != null && list.size() >0) {
                activity.updateList(type);
                start += 20;

            }else {
                // Asks the server with the oldest shown time and flag 0, the same flag as the
                // initial load.
                PTEngine.singleton().getMsgMgr().getIMHistoryMessage(sentTime,0);
            }
        }
        // At the bottom, no local page is tried. The server is always asked, using the newest
        // shown message's time and flag 1.
        if((haveDone == false) && (isLastRow) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)){
            haveDone = true;
            isLastRow = false;
            activity.showWaitDialog();
            adaper = (ConversationAdapterEx) getMessageAdapter();
            UIMessage uiMessage = adaper.getItem(adaper.getCount()-1);
            String sentTime = Utils.timeStamp2Date(uiMessage.getMessage().getSentTime(), "yyyy-MM-dd HH:mm:ss.SSS");
            PTEngine.singleton().getMsgMgr().getIMHistoryMessage(sentTime,1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
