/*
 * Fills a message-list row with its time, title, content text and a type icon chosen from msgType,
 * using the views that onFinishInflate cached.
 */
package com.health.client.user.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.user.R;
import com.health.client.user.item.MsgListItem;

import java.text.SimpleDateFormat;

// 消息列表item
public class MsgListItemView extends RelativeLayout {

    private TextView mTitleTv;
    private TextView mTimeTv;
    private TextView mContentTv;
    private ImageView mArrowIv;
    private ImageView mTypeIv;

    public MsgListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mContentTv = (TextView) findViewById(R.id.tv_content);
        mArrowIv = (ImageView) findViewById(R.id.iv_arrow);
        mTypeIv = (ImageView) findViewById(R.id.iv_msg_type);
    }

    public void setInfo(MsgListItem item) {
        if (item != null) {
            // A null or empty updateTime clears the time rather than leaving the text from an
            // earlier binding.
            if (!TextUtils.isEmpty(item.updateTime)) {
                // Parsing and formatting with the same pattern resource rewrites the time in that
                // pattern; if parsing fails, the earlier text stays.
                SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_4));
                try {
                    mTimeTv.setText(dateFormat.format(dateFormat.parse(item.updateTime)));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                mTimeTv.setText("");
            }
            if (!TextUtils.isEmpty(item.content)) {
                mContentTv.setText(item.content);
            }else{
                mContentTv.setText("");
            }
            if (!TextUtils.isEmpty(item.title)) {
                mTitleTv.setText(item.title);
            }else{
                mTitleTv.setText("");
            }

            // Types 1 and 3 show the arrow, while 2 and 5 hide it and keep its space. Any other
            // type, 4 included, leaves both the arrow and the icon as the previous binding set
            // them.
            if(item.msgType == 1) {
                mArrowIv.setVisibility(View.VISIBLE);
                mTypeIv.setImageResource(R.mipmap.ic_msg_type_diagnose);
            }else if(item.msgType == 2) {
                mArrowIv.setVisibility(View.INVISIBLE);
                mTypeIv.setImageResource(R.mipmap.ic_msg_type_examine);
            } else if (item.msgType == 3) {

                mArrowIv.setVisibility(View.VISIBLE);
                mTypeIv.setImageResource(R.mipmap.ic_msg_type_drug);

            } else if(item.msgType == 5){
                mArrowIv.setVisibility(View.INVISIBLE);
                mTypeIv.setImageResource(R.mipmap.ic_msg_type_sport);
            }
        }
    }
}
