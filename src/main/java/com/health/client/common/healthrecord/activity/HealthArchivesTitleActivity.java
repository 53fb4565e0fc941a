/*
 * Shows the health archive menu as a list and keeps it in step with the archive manager. On
 * creation it draws any menu the manager already holds, then asks the manager for a fresh summary,
 * passing the update time stored under the key "HealthArchivesTitle", or null if none is stored.
 * When an API_HEALTH_ARCHIVES_SUMMA_SHOW message arrives, success rebuilds the rows from the
 * manager's menu and failure shows the error. Menus without sub-entries become rows that open a
 * detail screen; menus with sub-entries become rows whose arrow toggles. When a detail screen
 * returns RESULT_OK with data, this screen passes that result to its own caller and closes.
 */
package com.health.client.common.healthrecord.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.HealthArchivesMgr;
import com.health.client.common.engine.UpdateTimeBean;
import com.health.client.common.engine.dao.UpdateTimeDao;
import com.health.client.common.healthrecord.item.HealthArchivesItem;
import com.health.client.common.healthrecord.view.HealthArchivesTitleItemView;
import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.archives.ArchivesMenu;
import com.health.core.domain.common.BaseMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康档案
 */
public class HealthArchivesTitleActivity extends HealthArchivesBaseActivity {

    /**
     * Row kinds kept in each item's type: JUMP opens a detail screen, TEXT is a parent row with
     * sub-entries, and SPECIAL, TEXT_ALL and TEXT_IMAGE mark sub-entries whose menu type is null,
     * 1 or 2.
     */
    public static final int TYPE_TITLE_JUMP = 0;
    public static final int TYPE_TITLE_TEXT = 1;
    public static final int TYPE_TITLE_SPECIAL = 2;
    public static final int TYPE_TITLE_TEXT_IMAGE = 3;
    public static final int TYPE_TITLE_TEXT_ALL = 4;

    private Adapter mAdapter;
    /**
     * Shown when the rebuilt item list is empty and hidden otherwise.
     */
    private RelativeLayout mRlEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.health_archives_title);

        initViews();

        share(1, getString(R.string.str_standard_file), "");

        HealthArchivesMgr standardFileMgr = BaseEngine.singleton().getHealthArchivesMgr();
        // Draws the cached menu at once; if nothing is cached, the list is first filled when the
        // summary message arrives.
        if (standardFileMgr.getArchivesMenuList() != null && standardFileMgr.getArchivesMenuList().size() > 0) {
            updateList();
        }

        // healthArchivesSumma
        String[] args = { "HealthArchivesTitle" };
        // Stored last update time for this screen; when no time is stored, null is passed to the
        // request instead.
        UpdateTimeBean bean = UpdateTimeDao.getInstance().query(args);
        try {
            if (bean != null) {
                String time = bean.getUpdateTime();
                BaseEngine.singleton().getHealthArchivesMgr().requestHealthArchivesSumma(time);
            } else {
                BaseEngine.singleton().getHealthArchivesMgr().requestHealthArchivesSumma(null);
            }
        } catch (Exception e) {
        }
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_standard_file);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.list);
        mRlEmpty = (RelativeLayout) findViewById(R.id.rl_empty);
    }

    /**
     * Rebuilds mItems from the manager's current menu. Example: a menu whose sub-entries have
     * types null, 1 and 5 gives a TEXT row holding two children, SPECIAL and TEXT_ALL, because any
     * type other than null, 1 or 2 is dropped. The count is stored as text, so a count of 3
     * becomes "3".
     */
    private void updateList() {
        List<BaseItem> items = new ArrayList<BaseItem>();
        final List<ArchivesMenu> list = BaseEngine.singleton().getHealthArchivesMgr().getArchivesMenuList();
        if (list != null) {
            for (ArchivesMenu menu : list) {
                // A null sub-list makes a JUMP row, while an empty but non-null sub-list makes a
                // TEXT row with no children.
                if (menu.getList() == null) {
                    items.add(new HealthArchivesItem(menu.getTitle(), null, null, menu.getCode(), "" + menu.getCount(), 0, TYPE_TITLE_JUMP));
                } else {
                    ArrayList<HealthArchivesItem> internalItems = new ArrayList<HealthArchivesItem>();
                    for (int i = 0; i < menu.getList().size(); i++) {
                        BaseMenu internalMenu = (BaseMenu) menu.getList().get(i);
                        if (internalMenu.getType() == null) {
                            // A sub-entry's id fills two arguments and its pid fills the argument
                            // after them; the number before the row kind is 0, 1 or 2, matching
                            // the sub-entry type.
                            internalItems.add(new HealthArchivesItem(internalMenu.getName(), internalMenu.getId(), null, internalMenu.getId(), internalMenu.getPid(),
                                    0, TYPE_TITLE_SPECIAL));
                        } else if (internalMenu.getType().intValue() == 1) {
                            internalItems.add(new HealthArchivesItem(internalMenu.getName(), internalMenu.getId(), null, internalMenu.getId(), internalMenu.getPid(),
                                    1, TYPE_TITLE_TEXT_ALL));
                        } else if (internalMenu.getType().intValue() == 2) {
                            internalItems.add(new HealthArchivesItem(internalMenu.getName(), internalMenu.getId(), null, internalMenu.getId(), internalMenu.getPid(),
                                    2, TYPE_TITLE_TEXT_IMAGE));
                        }
                    }
                    items.add(new HealthArchivesItem(menu.getTitle(), null, internalItems, menu.getCode(), "" + menu.getCount(), 0, TYPE_TITLE_TEXT));
                }
            }
        }
        // The adapter reads mItems directly, so the new list must be assigned before the adapter
        // is created or notified.
        mItems = items;
        // The adapter is created and attached once, on the first rebuild; later rebuilds only
        // notify it.
        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        if (mItems != null && mItems.size() > 0) {
            mRlEmpty.setVisibility(View.GONE);
        } else {
            mRlEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        // Success rebuilds the list from the manager's current menu, so the manager is expected to
        // hold the new menu before the message is sent.
        registerMsgReceiver(CommonAPI.API_HEALTH_ARCHIVES_SUMMA_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    updateList();
                } else if (isMsgError(msg)) {
                    BaseConstant.showError(HealthArchivesTitleActivity.this, msg);
                }
            }
        });
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    /**
     * Keeps no copy of the rows; every call reads the activity's mItems, so replacing that list
     * and notifying is enough to refresh.
     */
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
            // An out-of-range position or a null list gives null, and getView then returns a null
            // view for that position.
            return (mItems == null || pos < 0 || pos >= mItems.size()) ? null : mItems.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.type;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            BaseItem item = (BaseItem) getItem(position);
            if (item != null) {
                if (convertView == null) {
                    // The inflated root is cast to HealthArchivesTitleItemView below, so this
                    // layout must have that view as its root.
                    view = LayoutInflater.from(mContext).inflate(R.layout.health_archives_title_item, parent, false);
                } else {
                    view = convertView;
                }
                final HealthArchivesItem healthArchivesItem = (HealthArchivesItem) item;
                ((HealthArchivesTitleItemView) view).setInfo(healthArchivesItem, isShare);
                // A new listener is set on each bind so a recycled view acts on the item now bound
                // to it, not on the one it showed before.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reuses the intent that started this screen, so its extras travel to the
                        // detail screen along with type, data and isshare.
                        Intent intent = getIntent();
                        // JUMP rows open a detail screen and mark the row read by its code; TEXT
                        // rows only toggle their arrow; rows of the sub-entry kinds do nothing
                        // here.
                        if (healthArchivesItem.type == TYPE_TITLE_JUMP) {
                            Log.d("Adapter++", healthArchivesItem.title);
                            // The detail screen is chosen by comparing the row title with
                            // localized strings; a title matching none of them keeps whatever
                            // component the reused intent already names.
                            if (healthArchivesItem.title.equals(getString(R.string.str_personal_information))) {
                                intent.setClass(HealthArchivesTitleActivity.this, HealthArchivesPersonalInformationActivity.class);
                            } else if (healthArchivesItem.title.equals(getString(R.string.str_health_condition))) {
                                intent.setClass(HealthArchivesTitleActivity.this, HealthArchivesHealthConditionActivity.class);
                            } else if (healthArchivesItem.title.equals(getString(R.string.str_life_habit))) {
                                intent.setClass(HealthArchivesTitleActivity.this, HealthArchivesLifeHabitActivity.class);
                            } else if (healthArchivesItem.title.equals(getString(R.string.str_menstrual_history))) {
                                intent.setClass(HealthArchivesTitleActivity.this, HealthArchivesMenstrualHistoryActivity.class);
                            } else if (healthArchivesItem.title.equals(getString(R.string.str_childbearing_history))) {
                                intent.setClass(HealthArchivesTitleActivity.this, HealthArchivesChildbearingHistoryActivity.class);
                            } else if (healthArchivesItem.title.equals(getString(R.string.str_family_history))) {
                                intent.setClass(HealthArchivesTitleActivity.this, HealthArchivesFamilyHistoryActivity.class);
                            } else if (healthArchivesItem.title.equals(getString(R.string.str_health_summary))) {
                                intent.setClass(HealthArchivesTitleActivity.this, HealthArchivesSummaryActivity.class);
                            } else if (healthArchivesItem.title.equals(getString(R.string.str_exception))) {
                                intent.setClass(HealthArchivesTitleActivity.this, HealthArchivesExceptionActivity.class);
                            }
                            intent.putExtra("type", healthArchivesItem.type);
                            intent.putExtra("data", healthArchivesItem.title);
                            intent.putExtra("isshare", isShare);
                            // Request code 213 is the one onActivityResult checks before
                            // forwarding a result.
                            startActivityForResult(intent, 213);
                            ((HealthArchivesTitleItemView) v).markRead("" + healthArchivesItem.code);
                        } else if (healthArchivesItem.type == TYPE_TITLE_TEXT) {
                            ((HealthArchivesTitleItemView) v).changeArrow();
                        }
                    }
                });
            }
            return view;
        }
    }

    @Override
    protected void onImageLoaded(View view, int type, String tag, int pos, Bitmap bmp) {
    }

    @Override
    protected void onAvatarLoaded(View view, int type, String tag, Bitmap bmp) {
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK with null data leaves this screen open; any other result or request code is
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 213) {
            if (data != null) {
                setResult(resultCode, data);
                finish();
            }
        }
    }
}
