/*
 * Displays one consultation record. onCreate reads the consult id from the launching intent and
 * asks the consult manager to fetch it; the "/consult/info/get" listener then fills the title,
 * description, creation time, goal rows and image grid from the manager's cached ConsultInfo. When
 * the intent's "tag" flag is true, an edit button opens ConsultAddActivity with request code 213,
 * and a RESULT_OK return re-requests the record so the same listener repaints the screen. The
 * inner Adapter draws thumbnails from urlList, and tapping one opens ImagePagerActivity at that
 * index with the whole list.
 */
package com.health.client.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.ImagePagerActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.ViewUtil;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.core.domain.consult.ConsultInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 会诊详情
 */
public class ConsultInfoActivity extends BaseActivity {

    private static final String TAG = ConsultInfoActivity.class.getSimpleName();

    private String doctorId = "";
    private String userId = "";
    /**
     * Replaced in initViews by the intent's "id" extra, which is null if the launcher did not
     * supply it; the same value is used for the first request and for the re-request after
     * editing.
     */
    private String consultId = "";

    // 是否可以修改
    private boolean canEdit = false;
    /**
     * Set in initViews and used by createTextView, the grid layout manager and the Adapter's
     * inflater, so those must only run after initViews.
     */
    private Context mContext;

    private TextView mTvConsultValue;
    private TextView mTvConsultPurposeNumber;
    private LinearLayout mRlConsultPurpose;
    private TextView mTvConsultDescriptionValue;
    private TextView mTvUploadFileTime;
    private RecyclerView mRecyclerView;
    private Adapter mAdapter;

    /**
     * A fresh list is made on every setInfo call; the Adapter reads this field each time it binds
     * or counts, so it always sees the latest list rather than one captured when it was created.
     */
    ArrayList<String> urlList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_info);

        // initViews must run first because it fills consultId from the intent; the reply arrives
        // later as a message handled in onRegisterMsgReceiver, not as a return value.
        initViews();
        PTEngine.singleton().getConsultMgr().requestConsultById(consultId);
    }

    private void initViews() {

        mContext = this;

        Intent intent = getIntent();

        userId = BaseEngine.singleton().getBaseConfig().getPatientInfo().getUserId();

        consultId = intent.getStringExtra("id");

        canEdit = intent.getBooleanExtra("tag", false);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_appointment);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        if (canEdit) {
            Button rightButton = (Button) titleBar.setRightTool(2);
            rightButton.setText(getString(R.string.edit));
            titleBar.setOnNextListener(new TitleBar.OnNextListener() {
                @Override
                public void onNext(View v) {
                    // Reuses this activity's own launching intent, so the edit screen also
                    // receives the original "id" and "tag" extras alongside "consult_id".
                    Intent intent = getIntent();
                    intent.putExtra("consult_id",consultId);
                    intent.setClass(ConsultInfoActivity.this, ConsultAddActivity.class);
                    startActivityForResult(intent, 213);
                }
            });
        }

        mTvConsultValue = (TextView) findViewById(R.id.tv_consult_value);
        mTvConsultPurposeNumber = (TextView) findViewById(R.id.tv_consult_purpose_number);
        mRlConsultPurpose = (LinearLayout) findViewById(R.id.rl_consult_purpose);
        mTvConsultDescriptionValue = (TextView) findViewById(R.id.tv_consult_description_value);
        mTvUploadFileTime = (TextView) findViewById(R.id.tv_upload_file_time);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);

    }

    @Override
    public void onRegisterMsgReceiver() {
        // Fires for every message on this path; only a successful one triggers setInfo, so a
        // failed fetch leaves the views as they were.
        registerMsgReceiver("/consult/info/get",
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        if (isMsgOK(msg)) {
                            setInfo();
                        }
                    }
                });
    }


    private void setInfo() {
        // Made before the null check, so even when no info is cached the previous URLs are dropped
        // from the field the Adapter reads.
        urlList = new ArrayList<>();
        // 填充数据
        ConsultInfo dianaInfo = PTEngine.singleton().getConsultMgr().getConsultInfo();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (dianaInfo != null) {
            //上传时间
            if(!TextUtils.isEmpty(dianaInfo.getCreatedTime())){
                try {
                    String date = sdf.format(sdf.parse(dianaInfo.getCreatedTime()));
                    mTvUploadFileTime.setText(date);
                } catch (Exception e) {
                    mTvUploadFileTime.setText(dianaInfo.getCreatedTime());
                }
                mTvUploadFileTime.setText(dianaInfo.getCreatedTime());
            }
            else {
                mTvUploadFileTime.setText("");
            }
            //会诊标题
            if(!TextUtils.isEmpty(dianaInfo.getTitle())){
                mTvConsultValue.setText(dianaInfo.getTitle());
            }
            else {
                mTvConsultValue.setText("");
            }
            //会诊描述
            if(!TextUtils.isEmpty(dianaInfo.getDescr())){
                mTvConsultDescriptionValue.setText(dianaInfo.getDescr());
            }
            else {
                mTvConsultDescriptionValue.setText("");
            }
            //会诊目标
            int goalCount = 0;
            // Clearing first keeps a refresh after editing from appending a second copy of the
            // goal rows.
            mRlConsultPurpose.removeAllViews();
            if(!TextUtils.isEmpty(dianaInfo.getGoals())){
                // Goals are stored as one string joined by "&": "a&b&c" gives three rows and a
                // count of 3, while "a&b&" gives two, because split drops trailing empty strings.
                String[] goals = dianaInfo.getGoals().split("&");
                for(int i = 0 ;i < goals.length;i++){
                    String value = goals[i];
                    createTextView(value);
                }
                goalCount = goals.length;

            }
            // The count is passed as the format argument of str_purpose_number and stays 0 when
            // there are no goals.
            mTvConsultPurposeNumber.setText(getResources().getString(R.string.str_purpose_number,goalCount));

            if(!TextUtils.isEmpty(dianaInfo.getImageData())){
                // The regex escapes the brackets, so the separator is the literal text "<![HM]>";
                // "u1<![HM]>u2" yields two URLs in order.
                String[] urlChar =  dianaInfo.getImageData().split("<!\\[HM\\]>");
                for(int i = 0 ;i < urlChar.length; i++){
                    urlList.add(urlChar[i]);
                }

                // A new four-column layout manager and a new Adapter are attached on each refresh
                // that has image data, replacing any earlier ones.
                mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
                mAdapter = new Adapter();
                mRecyclerView.setAdapter(mAdapter);
                // Set directly after setAdapter, before the first layout pass binds any items, so
                // every bound holder gets a click handler.
                mAdapter.setOnItemClickLitener(new OnItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(view.getContext(),ImagePagerActivity.class);
                        intent.putExtra("image_index",position);
                        intent.putExtra("image_urls",urlList);
                        view.getContext().startActivity(intent);
                    }
                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                });

            } else if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }


        }
    }

    /**
     * Appends one goal row to mRlConsultPurpose: full width, 50dp tall, 10dp side padding, grey
     * text on white, in the order the goals were split.
     */
    private void createTextView(String value) {
        TextView showPurpose = new TextView(mContext);
        ViewGroup.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.dip2px(mContext, 50));
        showPurpose.setLayoutParams(lp1);
        showPurpose.setTextSize(16);
        showPurpose.setPadding(ViewUtil.dip2px(mContext, 10), 0, ViewUtil.dip2px(mContext, 10), 0);
        showPurpose.setGravity(Gravity.CENTER_VERTICAL);
        showPurpose.setTextColor(Color.parseColor("#9296A0"));
        showPurpose.setBackgroundColor(Color.WHITE);
        showPurpose.setText(value);
        mRlConsultPurpose.addView(showPurpose, lp1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 213 is the request code used by the edit button, so only a successful return from
            // ConsultAddActivity triggers a fresh fetch.
            if (requestCode == 213) {
                PTEngine.singleton().getConsultMgr().requestConsultById(consultId);
            }
        }
    }

    /**
     * Thumbnail grid over the outer urlList; it keeps no copy of its own, so reassigning urlList
     * changes what it shows.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        private OnItemClickLitener mOnItemClickLitener;

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
        {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.image_browse_item, parent,
                    false));
            return holder;
        }
        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            String imageUrl = urlList.get(position);
            // Null or empty URLs skip loading; otherwise the ic_photo placeholder is shown while
            // loading and on failure, and results are cached in memory and on disk as RGB_565
            // bitmaps.
            if(imageUrl != null && !TextUtils.isEmpty(imageUrl)){
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.ic_photo) // resource or drawable
                        .showImageOnFail(R.mipmap.ic_photo) // resource or drawable
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();


                ImageLoader.getInstance().displayImage(imageUrl,holder.mIvThumb, options);
            }

            if (mOnItemClickLitener != null)
            {
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The position is read at click time rather than taken from the bind
                        // argument, so it matches the item's current place in the layout.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView,pos);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return urlList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView mIvThumb;

            public MyViewHolder(View view) {
                super(view);
                mIvThumb = (ImageView) view.findViewById(R.id.iv_thumb);
            }
        }
    }


    /**
     * The Adapter only calls onItemClick; onItemLongClick must be implemented but is not triggered
     * by this grid.
     */
    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position);
        void onItemLongClick(View view , int position);
    }
}
