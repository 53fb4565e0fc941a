/*
 * List screen base for health records, showing the inherited item list through an adapter with
 * three row types. onCreate sets the simple_list layout, and initCommonViews binds the title bar
 * and list afterwards. Each BaseItem's type picks the row. TYPE_SIMPLE rows use a holder with name
 * and value text and reformat a timestamp name into a dotted date. TYPE_FAMILY and TYPE_ARCHIVES
 * rows inflate custom views that fill themselves from the item.
 */
package com.health.client.common.healthrecord.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.healthrecord.item.HistoryOfExceptionArchivesItem;
import com.health.client.common.healthrecord.item.HistoryOfFamilyItem;
import com.health.client.common.healthrecord.view.ListItemExceptionArchivesView;
import com.health.client.common.healthrecord.view.ListItemFamilyView;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.SimpleListItem;
import com.health.client.common.view.TitleBar;

import java.text.SimpleDateFormat;

public class HealthArchivesBaseListActivity extends HealthArchivesBaseActivity {

    /**
     * These values must match BaseItem.type and stay within 0..getViewTypeCount()-1, as ListView
     * requires of getItemViewType.
     */
    public static final int TYPE_SIMPLE = 0;
    public static final int TYPE_FAMILY = 1;
    public static final int TYPE_ARCHIVES = 2;
    protected Adapter mAdapter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);
    }

    /**
     * Needs the layout set in onCreate; passing this as scroll listener requires the activity to
     * implement the scroll callback through its base class.
     */
    public void initCommonViews(){
        titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);

        mListView = (ListView)findViewById(R.id.list);
        mListView = (ListView)findViewById(R.id.list);
        mListView.setOnScrollListener(this);
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onImageLoaded(View view, int type, String id, int index, Bitmap bmp) {
    }

    @Override
    protected void onAvatarLoaded(View view, int type, String id, Bitmap bmp) {
    }

    /*
    获取图片缓存文件夹路径
     */
    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    protected class Adapter extends BaseAdapter {
        private Context mContext;

        public Adapter(Context context){
            mContext = context;
        }

        @Override
        public int getCount() {
            // mItems comes from the enclosing activity's class hierarchy; a null list counts as
            // empty.
            return null == mItems ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int i) {
            // Out-of-range indexes and a null list return null instead of throwing.
            if(null != mItems && i >= 0 && i < mItems.size()){
                return mItems.get(i);
            }else{
                return null;
            }
        }
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item= (BaseItem) getItem(position);
            return item.type;
        }

        @Override
        public int getViewTypeCount() {
            // Three row kinds, one per TYPE_ constant, so ListView only hands back a reused view
            // of the same type.
            return 3;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            ViewHolder viewHolder = null;
            BaseItem item = (BaseItem)getItem(i);
            if(null != item){
                if(view == null){
                    // Only simple rows get a ViewHolder. The family and archives layouts must have
                    // ListItemFamilyView and ListItemExceptionArchivesView as their roots, since
                    // the views are cast to those classes below.
                    if (item.type == TYPE_SIMPLE){
                        viewHolder = new ViewHolder();
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_simple1,viewgroup, false);
                        viewHolder.mTvName = (TextView) view.findViewById(R.id.tv_name);
                        viewHolder.mTvValue = (TextView) view.findViewById(R.id.tv_value);
                        view.setTag(viewHolder);
                    }else if (item.type == TYPE_FAMILY){
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_family,viewgroup, false);
                    }else if(item.type == TYPE_ARCHIVES){
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_exception_archives,viewgroup, false);
                    }
                }else {
                    if (item.type == TYPE_SIMPLE){
                        viewHolder = (ViewHolder)view.getTag();
                    }
                }
                if (item.type == TYPE_SIMPLE){
                    SimpleListItem item2 = (SimpleListItem)item;
                    // Converts a name in full timestamp form with seconds into year.month.day
                    // form; if parsing fails, the raw name is shown unchanged.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd");
                    try{
                       String time = sdf1.format(sdf.parse(item2.name));
                        viewHolder.mTvName.setText(time);
                    }catch (Exception e){
                        viewHolder.mTvName.setText(item2.name);
                    }
                    viewHolder.mTvValue.setText(item2.value);

                }else if (item.type == TYPE_FAMILY){
                    HistoryOfFamilyItem item2 = (HistoryOfFamilyItem) item;
                    ((ListItemFamilyView) view).setInfo(item2);
                }else if (item.type == TYPE_ARCHIVES){
                    HistoryOfExceptionArchivesItem item2 = (HistoryOfExceptionArchivesItem) item;
                    ((ListItemExceptionArchivesView) view).setInfo(item2);
                }
            }
            return view;
        }

        class ViewHolder{
            public TextView mTvName;
            public TextView mTvValue;
        }
    }
}
