// Stand-in for the conversation Activity a RongCloud IMKit app declares: opened by RongIM.startPrivateChat /
// startDiscussionChat with the conversation URI as data; titled with the URI's title and hosting a
// ConversationFragment.
package io.rong.imkit.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import io.rong.imkit.fragment.ConversationFragment;

public class ConversationActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        setTitle(uri.getQueryParameter("title"));
        if (savedInstanceState == null) {
            ConversationFragment fragment = new ConversationFragment();
            fragment.setUri(uri);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
