/*
 * Lists the entries of one speciality archive section. The launching intent supplies the menu id
 * under "id" and the title under "data". onCreate reads these, sets up sharing with the menu id,
 * shows any cached speciality menu list from HealthArchivesMgr, and then requests the section
 * summary for that id. A reply under the speciality-summary key triggers updateList, which
 * rebuilds mItems from the manager and creates or refreshes the inner Adapter. Each row is a
 * HealthArchivesTitleItemView given its item and the inherited isShare flag.
 */
package com.health.client.common.healthrecord.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.HealthArchivesMgr;
import com.health.client.common.healthrecord.item.HealthArchivesItem;
import com.health.client.common.healthrecord.view.HealthArchivesTitleItemView;
import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.common.BaseMenu;

import java.util.ArrayList;
import java.util.List;

public class HealthArchivesSpecialityTitleActivity extends HealthArchivesBaseActivity {

    public static final int TYPE_MORE = 1;
    /**
     * Every row built in updateList carries this type; getViewTypeCount reports 2 so the ListView
     * can also recycle rows of type 1.
     */
    public static final int TYPE_TITLE_JUMP = 0;

    /**
     * Replaced in initViews by the "id" extra, which is null if the intent lacks it.
     */
    private String menuId = "";
    private Adapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);

        // initViews must come first because share reads the archivesTitle and menuId that it loads
        // from the intent.
        initViews();
        share(2, archivesTitle, menuId);

        HealthArchivesMgr healthArchivesMgr = BaseEngine.singleton().getHealthArchivesMgr();
        // The manager's getter takes no menu id, so the cached list shown here is whatever list
        // the manager last stored; an empty list is skipped.
        if (healthArchivesMgr.getSpecialitArchivesMenuList() != null && healthArchivesMgr.getSpecialitArchivesMenuList().size() > 0) {
            updateList();
        }
        BaseEngine.singleton().getHealthArchivesMgr().requestSpecialitySumma(menuId, null);
    }

    private void initViews() {

        Intent intent = getIntent();
        menuId = intent.getStringExtra("id");
        archivesTitle = intent.getStringExtra("data");

        // title
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(archivesTitle);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.list);

    }

    private void updateList() {

        List<BaseItem> items = new ArrayList<BaseItem>();
        List<BaseMenu> list = BaseEngine.singleton().getHealthArchivesMgr()
                .getSpecialitArchivesMenuList();
        if (list != null) {
            for (BaseMenu baseMenu : list) {
                items.add(new HealthArchivesItem(baseMenu.getName(), baseMenu.getId(), null, baseMenu.getId(), null,
                        baseMenu.getType(), TYPE_TITLE_JUMP));
            }
        }
        // mItems is replaced wholesale. The adapter reads the outer mItems on each call, so
        // notifyDataSetChanged is enough to show the new list.
        mItems = items;

        // The adapter is created on the first updateList, from either the cache or the reply, and
        // only refreshed after that.
        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver(CommonAPI.API_HEALTH_ARCHIVES_SPECIAL_SUMMA_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {

                if (BaseActivity.isMsgOK(msg)) {
                    updateList();
                } else if (BaseActivity.isMsgError(msg)) {
                    BaseConstant.showError(HealthArchivesSpecialityTitleActivity.this, msg);
                }
            }
        });
    }

    private class Adapter extends BaseAdapter {

        private Context mContext;

        public Adapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int pos) {
            // Out-of-range positions or a missing list yield null instead of throwing.
            return mItems == null || pos < 0 || pos >= mItems.size() ? null : mItems
                    .get(pos);
        }

        @Override
        public long getItemId(int pos) {

            return pos;
        }

        @Override
        public int getItemViewType(int position) {
            // The result must be 0 or 1, below getViewTypeCount, as ListView requires; a null item
            // here would throw.
            BaseItem item = (BaseItem) getItem(position);
            return item.type;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;
            // A null item produces a null row view. Otherwise a recycled convertView is reused as
            // is, and the cast relies on the inflated layout's root being a
            // HealthArchivesTitleItemView.
            BaseItem item = (BaseItem) getItem(position);
            if (item != null) {
                view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.health_archives_title_item, parent, false);
                }

                HealthArchivesItem healthArchivesItem = (HealthArchivesItem) item;
                ((HealthArchivesTitleItemView) view).setInfo(healthArchivesItem, isShare);
            }
            return view;
        }

    }

    @Override
    protected void onImageLoaded(View view, int itemType, String url, int index, Bitmap bitmap) {
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onAvatarLoaded(View view, int itemType, String userId, Bitmap bmp) {
    }
}
