package com.health.client.user.myHealth;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.view.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class MyHealthActivity extends BaseActivity {
    @BindView(R.id.title_bar_title)
    TextView mTitleBarTitle;
    @BindView(R.id.title_bar_left)
    LinearLayout mTitleBarLeft;
    @BindView(R.id.title_bar_right)
    LinearLayout mTitleBarRight;
    @BindView(R.id.vp_content)
    ViewPager mVpContent;
    @BindView(R.id.tabs)
    TabLayout mTabs;
    @BindView(R.id.ll_layout)
    LinearLayout mLlLayout;

    private TabLayout.Tab one;
    private TabLayout.Tab two;
    private TabLayout.Tab three;
    private TabLayout.Tab four;
    private BadgeView mBadgeView;
    private List<BadgeView> mBadgeViews;

    private List<String> mPageTitleList = new ArrayList<>();
    private List<Integer> mBadgeCountList = new ArrayList<>();
    private ArrayList<View> mlistview = new ArrayList<View>();
    private LocalActivityManager mActivityManager = null;
    private String[] mListTag = {"one", "two", "three", "four"};

    private MyPagerAdapter mPagerAdapter;
    // 未读数
    private int antiUnreadCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_health);
        // activity管理器
        mActivityManager = new LocalActivityManager(this, true);
        mActivityManager.dispatchCreate(savedInstanceState);
        ButterKnife.bind(this);
        initViews();
        getUnreadAntiCount();
        initPagerView();
        //需要第一个显示的要调用一下分页里面的init方法
        Activity curActivity = mActivityManager.getActivity(mListTag[0]);
        ((PatientHealthFileActivity) curActivity).init();
        //注册一个广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.update_anti_aging_red_dot");
        registerReceiver(mBroadcastReceiver, intentFilter);//注册
    }

    private void initViews() {
        TitleBar titleBar = ((TitleBar) findViewById(R.id.title_bar));
        titleBar.setTitle(R.string.str_main_health_assess);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        mVpContent = (ViewPager) findViewById(R.id.vp_content);
        mTabs = (TabLayout) findViewById(R.id.tabs);




    }


    private void initPagerView() {
        Intent intent1 = new Intent(getApplicationContext(), PatientHealthFileActivity.class);
        View view1 = getView(mListTag[0], intent1);
        mlistview.add(view1);
        Intent intent2 = new Intent(getApplicationContext(), PatientNewDataActivity.class);
        View view2 = getView(mListTag[1], intent2);
        mlistview.add(view2);
        Intent intent3 = new Intent(getApplicationContext(), HealthArchivesActivity.class);
        View view3 = getView(mListTag[2], intent3);
        mlistview.add(view3);
        Intent intent4 = new Intent(getApplicationContext(), AntiAgingProgramListActivity.class);
        View view4 = getView(mListTag[3], intent4);
        mlistview.add(view4);
        //数据，界面
        mPagerAdapter = new MyPagerAdapter(mlistview);
        mVpContent.setAdapter(mPagerAdapter);
        //设置页面ItemView
        mVpContent.setCurrentItem(0);
        mVpContent.addOnPageChangeListener(new MyOnPageChangeListener());
        //Tab拿到ViewPager内容
        mTabs.setupWithViewPager(mVpContent);
        //Tab拿到当个Item
        one = mTabs.getTabAt(0);
        two = mTabs.getTabAt(1);
        three = mTabs.getTabAt(2);
        four = mTabs.getTabAt(3);
        //设置tab名称
        one.setText(R.string.health_page);
        two.setText(R.string.str_new_data);
        three.setText(R.string.health_file);
        four.setText(R.string.str_anti_aging_care);
        //页面标题
        mPageTitleList.add(getString(R.string.health_page));
        mPageTitleList.add(getString(R.string.str_new_data));
        mPageTitleList.add(getString(R.string.health_file));
        mPageTitleList.add(getString(R.string.str_anti_aging_care));
        //带的数字红点
        mBadgeCountList.add(0);
        mBadgeCountList.add(0);
        mBadgeCountList.add(0);
        mBadgeCountList.add(antiUnreadCount);
        setUpTabBadge();



    }


    private View getView(String id, Intent intent) {
        return mActivityManager.startActivity(id, intent).getDecorView();
    }

    private void setUpTabBadge() {
        for (int i = 0; i < mPageTitleList.size(); i++) {
            TabLayout.Tab tab = mTabs.getTabAt(i);
            View customView = tab.getCustomView();

            if (customView != null) {
                ViewParent parent = customView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(customView);
                }
            }
            tab.setCustomView(mPagerAdapter.getTabItemView(i));
        }
        mTabs.getTabAt(mTabs.getSelectedTabPosition()).getCustomView().setSelected(true);
    }


    public static String formatBadgeNumber(int number) {
        if (number <= 0) {
            return null;
        }
        return number < 100 ? Integer.toString(number) : "99+";
    }

    private void loadCurActivity(int position) {
        Activity curActivity = mActivityManager.getActivity(mListTag[position]);
        switch (position) {
            case 0:
                if ((curActivity != null && curActivity instanceof PatientHealthFileActivity)) {
                    ((PatientHealthFileActivity) curActivity).init();
                }
                break;
            case 1:
                if ((curActivity != null && curActivity instanceof PatientNewDataActivity)) {
                    ((PatientNewDataActivity) curActivity).init();
                }
            case 2:
                if ((curActivity != null && curActivity instanceof HealthArchivesActivity)) {
                    ((HealthArchivesActivity) curActivity).init();
                }
                break;
                case 3:
                if ((curActivity != null && curActivity instanceof AntiAgingProgramListActivity)) {
                    ((AntiAgingProgramListActivity) curActivity).init();
                }
                break;
            default:
                break;
        }
    }

    private void getUnreadAntiCount() {
        List<String> redDotList = BaseEngine.singleton().getBaseConfig().getRedDotList();
        if(redDotList != null && redDotList.size() > 0){
            antiUnreadCount = redDotList.size();
        }else{
            antiUnreadCount = 0;
        }
    }

    private void updateUnreadAntiCount() {
        List<String> redDotList = BaseEngine.singleton().getBaseConfig().getRedDotList();
        if(redDotList != null && redDotList.size() > 0){
            antiUnreadCount = redDotList.size();
        }else{
            antiUnreadCount = 0;
        }
        mBadgeCountList.set(3,antiUnreadCount);
        setUpTabBadge();
    }

    /**
     * viewpager适配器
     */
    public class MyPagerAdapter extends PagerAdapter {

        List<View> listview = new ArrayList<View>();

        public MyPagerAdapter(List<View> listview) {
            this.listview = listview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            container.removeView(listview.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(listview.get(position), 0);
            return listview.get(position);
        }

        @Override
        public int getCount() {
            return listview.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }

        public View getTabItemView(int position) {
            View view = LayoutInflater.from(MyHealthActivity.this).inflate(R.layout.tab_layout_item, null);
            TextView mTvTitle = (TextView) view.findViewById(R.id.tv_title);
            mTvTitle.setText(mPageTitleList.get(position));
            TextView mTvCount = (TextView) view.findViewById(R.id.tv_count);
            if (mTvTitle.getText().length() >= 5){
                mTvTitle.setTextSize(13);
            }else {
                mTvTitle.setTextSize(13);
            }
            String count = formatBadgeNumber(mBadgeCountList.get(position));
            if (TextUtils.isEmpty(count)) {
                mTvCount.setVisibility(View.GONE);
            } else {
                mTvCount.setText(count);
                mTvCount.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    /**
     * viewpager改变事件
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            Log.i("onPageSelected", "position=" + arg0);
            loadCurActivity(arg0);

        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.update_anti_aging_red_dot")) {
                updateUnreadAntiCount();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }
}
