/*
 * Shows a plan's AntiAgingTree sections in a RecyclerView, one row per tree, with six row layouts.
 * getItemViewType picks the layout from each tree's id, and onCreateViewHolder inflates it into
 * the matching holder class. onBindViewHolder walks the tree's items, matches each item's type and
 * content-type strings against DATA_TYPE names, decodes the JSON content with Gson, and fills the
 * row's views or a nested RecyclerView through the init*Data helpers. Every row shares
 * mAntiAgingInfo, which supplies the extras for edit screens, the status that hides the revise
 * button, and the fields that share copies into its broadcast.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.health.client.common.PatientHistoryLineChartSingleActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.healthCare.HealthCareDetailActivity;
import com.health.client.common.healthrecord.item.AntiAgingShareInfo;
import com.health.client.common.utils.CustomGridLayoutManager;
import com.health.client.common.utils.GsonUtil;
import com.health.core.domain.antiAging.AntiAgingInfo;
import com.health.core.domain.antiAging.AntiAgingItem;
import com.health.core.domain.antiAging.AntiAgingServiceInfo;
import com.health.core.domain.antiAging.AntiAgingTree;
import com.health.core.domain.archives.ArchivesInfo;
import com.health.core.domain.archives.MenstrualHistoryInfo;
import com.health.core.domain.record.Record;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is typed on the plain RecyclerView.ViewHolder, so six unrelated holder classes can
 * live in one list. onBindViewHolder tells them apart with instanceof, and that order must agree
 * with the layouts chosen in onCreateViewHolder.
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Built once in the constructor from mContext and reused for every inflate in
     * onCreateViewHolder.
     */
    private LayoutInflater mInflater;
    public Context mContext;
    /**
     * The constructor overwrites this default. It is read only in the holder constructors, so it
     * fixes the revise button's visibility once, when a holder is created, and not on each bind.
     */
    private boolean mIsDoctor = true;
    /**
     * Each element is one row, and the adapter position indexes it directly. The constructor
     * stores the caller's list as given, so later changes to it appear only when rows are rebound.
     */
    public List<AntiAgingTree> mPicList;
    /**
     * The plan-level record shared by all rows. Its status hides revise buttons, its ids go into
     * edit intents, and its fields feed share.
     */
    AntiAgingInfo mAntiAgingInfo;
    /**
     * View types are these constants' ordinals, produced by getItemViewType and compared in
     * onCreateViewHolder. Reordering the constants keeps both sides in step, but it changes which
     * layout tree id "303" gets, because that id relies on the literal 0.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_ONE,
        ITEM_TYPE_TWO,
        ITEM_TYPE_THREE,
        ITEM_TYPE_FOUR,
        ITEM_TYPE_FIVE,
        ITEM_TYPE_SIX
    }
    /**
     * Each item's getType() and getContentType() strings are compared with these constants'
     * name(). Renaming a constant therefore stops it from matching the strings that come with the
     * data.
     */
    public enum DATA_TYPE {
        List,
        Object,
        Record,
        ArchivesInfo,
        MenstrualHistoryInfo,
        AntiAgingServiceInfo
    }
    /**
     * context must be non-null, because LayoutInflater.from runs here. picList may be null, in
     * which case getItemCount reports zero rows.
     */
    public ItemAdapter(AntiAgingInfo antiAgingInfo,List<AntiAgingTree> picList, Context context, boolean isDoctor) {
        mPicList = picList;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mIsDoctor = isDoctor;
        mAntiAgingInfo = antiAgingInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null when viewType matches none of the six ordinals, for example the -1 that
        // getItemViewType returns for an unknown tree id.
        RecyclerView.ViewHolder holder = null;
        // ONE → disease-status layout, TWO → hormone, THREE → menses, FOUR → base service, FIVE →
        // special service, SIX → perimenopause. Each layout gets its own holder class, whose
        // constructor looks up that layout's views.
        if( viewType == ITEM_TYPE.ITEM_TYPE_ONE.ordinal())
        {
            holder = new MyItemViewHolder(mInflater.inflate(R.layout.anti_aging_disease_status_item, parent, false));
        }
        else if( viewType == ITEM_TYPE.ITEM_TYPE_TWO.ordinal())
        {
            holder = new MyItemViewHolder1(mInflater.inflate(R.layout.item_hormone_data_list, parent, false));
        }
        else if( viewType == ITEM_TYPE.ITEM_TYPE_THREE.ordinal())
        {
            holder = new MyItemViewHolder2(mInflater.inflate(R.layout.item_menses_data_list, parent, false));
        }
        else if( viewType == ITEM_TYPE.ITEM_TYPE_FOUR.ordinal())
        {
            holder = new MyItemViewHolder3(mInflater.inflate(R.layout.item_base_service_data_list, parent, false));
        }
        else if( viewType == ITEM_TYPE.ITEM_TYPE_FIVE.ordinal())
        {
            holder = new MyItemViewHolder4(mInflater.inflate(R.layout.item_special_service_data_list, parent, false));
        }
        else if( viewType == ITEM_TYPE.ITEM_TYPE_SIX.ordinal())
        {
            holder =new MyItemViewHolder5(mInflater.inflate(R.layout.item_perimenopause_data_list, parent, false));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The tree's id and summary are read once here, and the click listeners below capture
        // them. A recycled holder's listeners therefore always refer to the tree bound most
        // recently.
        AntiAgingTree antiAgingTree = mPicList.get(position);
        String antiAgingTreeId = antiAgingTree.getId();
        String summary = antiAgingTree.getSummary();
        // This Gson decodes the List-typed items in every branch. The Object-typed items create a
        // fresh Gson for each decode.
        Gson gson = new Gson();
        if (holder instanceof MyItemViewHolder) {

            List<AntiAgingItem> itemList = antiAgingTree.getItemList();
            String sbuName = antiAgingTree.getName();
            ((MyItemViewHolder) holder).mTvSubTitle.setText(sbuName);
            ((MyItemViewHolder) holder).mTvSubTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The title works as a toggle: VISIBLE becomes GONE, and anything else,
                    // INVISIBLE included, becomes VISIBLE. Each tap collapses or expands the
                    // content block.
                    if (((MyItemViewHolder) holder).mRlContent.getVisibility() == View.VISIBLE) {
                        ((MyItemViewHolder) holder).mRlContent.setVisibility(View.GONE);
                    }
                    else
                    {
                        ((MyItemViewHolder) holder).mRlContent.setVisibility(View.VISIBLE);
                    }
                }
            });
            ((MyItemViewHolder) holder).mTvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the whole tree, not a single item, through share. Each of the other
                    // five branches wires its share button to the same call.
                    share(antiAgingTree);
                }
            });
            ((MyItemViewHolder) holder).mTvRevise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The default revise target, started with no extras. For ArchivesInfo items
                    // the loop below replaces this listener with one that opens the health-status
                    // editor, because a View keeps only its last OnClickListener.
                    Intent intent = new Intent(mContext, AntiAgingEditActivity.class);
                    mContext.startActivity(intent);
                }
            });  if(Integer.parseInt(mAntiAgingInfo.getStatus()) == 7){
                        ((MyItemViewHolder) holder).mTvRevise.setVisibility(View.GONE);
                     }

            ((MyItemViewHolder) holder).mTvAffectContent.setOnClickListener(new View.OnClickListener() {
                // An empty listener replaces any seeDetails listener left on a recycled view by an
                // earlier row. Only an ArchivesInfo item with a non-empty summary installs a
                // working listener again, further down.
                @Override
                public void onClick(View view) {
                }
            });
            // With a null item list the row keeps only its title, share and revise wiring. The
            // disease, advice and time views keep whatever they showed before.
            if(itemList != null)
            {
                for( int i = 0 ; i < itemList.size(); i++ )
                {
                    AntiAgingItem antiAgingItem = itemList.get(i);
                    String contentType = antiAgingItem.getContentType();
                    String dataType = antiAgingItem.getType();
                    // The type string is the receiver of equals, so every item must carry a
                    // non-null type, and a non-null content type wherever the inner checks run.
                    if (dataType.equals(DATA_TYPE.List.name()))
                    {
                        if(contentType.equals(DATA_TYPE.Record.name()))
                        {
                            // In this layout a Record list item only blanks the disease-status
                            // text. An ArchivesInfo item later in the same list sets it again.
                            String content = antiAgingItem.getContent();
                            List<Record> recordList = new ArrayList<>();
                            Type type = new TypeToken<ArrayList<Record>>(){}.getType();
                            recordList = gson.fromJson(content, type);
                            ((MyItemViewHolder) holder).mTvDiseaseStatusContent.setText("");
                        }
                    }
                    else if (dataType.equals(DATA_TYPE.Object.name()))
                    {
                        if(contentType.equals(DATA_TYPE.ArchivesInfo.name()))
                        {
                            // The item's content must decode to a non-null ArchivesInfo whose two
                            // summaries and happen time are non-null, because the lines below call
                            // methods on all of them.
                            ArchivesInfo mArchivesInfo = new Gson().fromJson(antiAgingItem.getContent(),ArchivesInfo.class);

                            // "<![HM]>" separates the lines of the stored summaries
                            String diseaseSummary = mArchivesInfo.getDiseaseSummary();
                            // String.replace is literal, not a regex, and replaces every
                            // occurrence. For example, "a<![HM]>b<![HM]>c" becomes "a\nb\nc".
                            diseaseSummary = diseaseSummary.replace("<![HM]>", "\n");
                            String problemSummary = mArchivesInfo.getProblemSummary();
                            problemSummary = problemSummary.replace("<![HM]>", "\n");
                            ((MyItemViewHolder) holder).mTvDiseaseStatusContent.setText(mContext.getString(R.string.str_disease_status)+ "\n" +diseaseSummary + "\n\n" + mContext.getString(R.string.other_issues) + "\n" + problemSummary);
                            ((MyItemViewHolder) holder).mTvDiseaseStatusContent.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Tapping the disease text opens the same editor as revise,
                                    // but with isShowFoot false and only the tree id. Neither the
                                    // summary nor the plan is passed.
                                    Intent intent = new Intent(mContext, AntiAgingHealthStatusEditActivity.class);
                                    intent.putExtra("isShowFoot", false);
                                    intent.putExtra("antiAgingTreeId",antiAgingTreeId);
                                    mContext.startActivity(intent);
                                }
                            });
                            // TextUtils.isEmpty covers both null and "". Only a real summary gets
                            // the advice label and opens the details screen on tap.
                            if(!TextUtils.isEmpty(summary)){
                                ((MyItemViewHolder) holder).mTvAffectContent.setText("就诊建议:" + "\r\n" + summary);
                                ((MyItemViewHolder) holder).mTvAffectContent.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        seeDetails(summary);
                                    }
                                });
                            } else {
                                ((MyItemViewHolder) holder).mTvAffectContent.setText("暂无" + ":" + "\r\n");
                            }
                            ((MyItemViewHolder) holder).mTvRevise.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The ArchivesInfo revise target sends the tree id, the
                                    // summary and the shared plan object, unlike the default
                                    // listener set earlier.
                                    Intent intent = new Intent(mContext, AntiAgingHealthStatusEditActivity.class);
                                    intent.putExtra("antiAgingTreeId",antiAgingTreeId);
                                    intent.putExtra("healthSummary",summary);

                                    AntiAgingInfo antiAgingInfo =mAntiAgingInfo;
                                    intent.putExtra("AntiAging_Info",antiAgingInfo);
                                    mContext.startActivity(intent);
                                }
                            });
                            ((MyItemViewHolder) holder).mTvTime.setVisibility(View.VISIBLE);
                            String mHappenTime = mArchivesInfo.getHappenTime();
                            // Keeps the first ten characters. The happen time must be at least ten
                            // characters long, or substring throws
                            // StringIndexOutOfBoundsException.
                            mHappenTime = mHappenTime.substring(0,10);
                            ((MyItemViewHolder) holder).mTvTime.setText(mHappenTime);
                        }
                        else if(contentType.equals(DATA_TYPE.MenstrualHistoryInfo.name()))
                        {
                            MenstrualHistoryInfo mMenstrualHistoryInfo = new Gson().fromJson(antiAgingItem.getContent(),MenstrualHistoryInfo.class);
                        }
                    }
                }
            }
        }
        else if (holder instanceof MyItemViewHolder1) {
            // Starts empty, so initHormoneData still gets a list, with no entries, when no Record
            // item is present. If several Record items appear, the last one parsed is the one
            // shown.
            List<Record> recordList = new ArrayList<>();
            // Holds the raw JSON of the last Record item, so the hormone editor receives the same
            // text the grid was built from.
            String content = "";
            List<AntiAgingItem> itemList = antiAgingTree.getItemList();
            String sbuName = antiAgingTree.getName();
            ((MyItemViewHolder1) holder).mTvSubTitle.setText(sbuName);
            ((MyItemViewHolder1) holder).mTvSubTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((MyItemViewHolder1) holder).mRlContent.getVisibility() == View.VISIBLE) {
                        ((MyItemViewHolder1) holder).mRlContent.setVisibility(View.GONE);
                    }
                    else
                    {
                        ((MyItemViewHolder1) holder).mRlContent.setVisibility(View.VISIBLE);
                    }
                }
            });
            ((MyItemViewHolder1) holder).mTvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share(antiAgingTree);
                }
            });
            if(itemList != null)
            {
                for( int i = 0 ; i < itemList.size(); i++ )
                {
                    AntiAgingItem antiAgingItem = itemList.get(i);
                    String contentType = antiAgingItem.getContentType();
                    String dataType = antiAgingItem.getType();
                    if (dataType.equals(DATA_TYPE.List.name()))
                    {
                        if(contentType.equals(DATA_TYPE.Record.name()))
                        {
                            content = antiAgingItem.getContent();

                            Type type = new TypeToken<ArrayList<Record>>(){}.getType();
                            recordList = gson.fromJson(content, type);

                        }
                        // content is reassigned in the loop, so it is not effectively final and
                        // cannot be captured by the anonymous listener. This copy freezes the
                        // current value. Each List item rebinds revise, so the last List item's
                        // copy wins.
                        String finalContent = content;
                        ((MyItemViewHolder1) holder).mTvRevise.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mContext, AntiAgingHormoneEditActivity.class);
                                intent.putExtra("AntiAging_Info",mAntiAgingInfo);
                                intent.putExtra("antiAgingTreeId",antiAgingTreeId);
                                intent.putExtra("Hormone_Summary",summary);
                                intent.putExtra("Hormone_Content", finalContent);
                                mContext.startActivity(intent);
                            }
                        });
                        // Runs once for each List item. The plan's status must be a decimal
                        // integer string, or Integer.parseInt throws NumberFormatException. Status
                        // 7 hides revise, and nothing in this bind shows it again.
                        if(Integer.parseInt(mAntiAgingInfo.getStatus()) == 7){
                            ((MyItemViewHolder1) holder).mTvRevise.setVisibility(View.GONE);
                        }
                    }
                    else if (dataType.equals(DATA_TYPE.Object.name()))
                    {
                        if(contentType.equals(DATA_TYPE.MenstrualHistoryInfo.name()))
                        {
                            MenstrualHistoryInfo mMenstrualHistoryInfo = new Gson().fromJson(antiAgingItem.getContent(),MenstrualHistoryInfo.class);
                        }
                    }
                }
            }
            // The evaluation label is always shown. A non-empty summary is appended to it and
            // makes the text open seeDetails.
            if(!TextUtils.isEmpty(summary)){
                ((MyItemViewHolder1) holder).mTvAffectContent.setText(mContext.getString(R.string.str_evaluate) + "\r\n" + summary);
                ((MyItemViewHolder1) holder).mTvAffectContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        seeDetails(summary);
                    }
                });
            } else {
                ((MyItemViewHolder1) holder).mTvAffectContent.setText(mContext.getString(R.string.str_evaluate) + "\r\n" );
            }

            // Called after the loop, so the grid shows the final recordList even when the item
            // list is null or holds no Record items.
            initHormoneData((MyItemViewHolder1) holder,recordList);
        }
        else if (holder instanceof MyItemViewHolder2) {
            // Unlike the hormone branch, the menses branch sets the summary, revise and share
            // before scanning items. The item loop then fills the grid and the menstrual-history
            // fields.
            List<AntiAgingItem> itemList = antiAgingTree.getItemList();
            String sbuName = antiAgingTree.getName();
            ((MyItemViewHolder2) holder).mTvSubTitle.setText(sbuName);
            ((MyItemViewHolder2) holder).mTvSubTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((MyItemViewHolder2) holder).mRlContent.getVisibility() == View.VISIBLE) {
                        ((MyItemViewHolder2) holder).mRlContent.setVisibility(View.GONE);
                    }
                    else
                    {
                        ((MyItemViewHolder2) holder).mRlContent.setVisibility(View.VISIBLE);
                    }
                }
            });
            // With no summary, the label is followed by the "none" string resource instead of
            // being left bare.
            if(!TextUtils.isEmpty(summary)){
                ((MyItemViewHolder2) holder).mTvAffectContent.setText(mContext.getString(R.string.str_evaluate) + "\r\n" + summary);
                ((MyItemViewHolder2) holder).mTvAffectContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            seeDetails(summary);
                    }
                });
            } else {
                ((MyItemViewHolder2) holder).mTvAffectContent.setText(mContext.getString(R.string.str_evaluate) + "\r\n" + mContext.getString(R.string.str_none));
            }
            ((MyItemViewHolder2) holder).mTvRevise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menses editor gets the plan, the tree id and the summary under the key
                    // Hormone_Summary, the same key the hormone and special-service editors
                    // receive.
                    Intent intent = new Intent(mContext, AntiAgingMensesEditActivity.class);
                    intent.putExtra("AntiAging_Info",mAntiAgingInfo);
                    intent.putExtra("antiAgingTreeId",antiAgingTreeId);
                    intent.putExtra("Hormone_Summary",summary);
                    mContext.startActivity(intent);
                }
            });
            if(Integer.parseInt(mAntiAgingInfo.getStatus()) == 7){
                ((MyItemViewHolder2) holder).mTvRevise.setVisibility(View.GONE);
            }

            ((MyItemViewHolder2) holder).mTvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share(antiAgingTree);
                }
            });

            List<Record> recordList = new ArrayList<>();
            if(itemList != null)
            {
                for( int i = 0 ; i < itemList.size(); i++ )
                {
                    AntiAgingItem antiAgingItem = itemList.get(i);
                    String contentType = antiAgingItem.getContentType();
                    String dataType = antiAgingItem.getType();
                    // List items drive the record grid and the record title. Object items with
                    // MenstrualHistoryInfo content fill the cycle, duration, volume and pain
                    // fields.
                    if (dataType.equals(DATA_TYPE.List.name()))
                    {
                        if(contentType.equals(DATA_TYPE.Record.name()))
                        {
                            String content = antiAgingItem.getContent();
                            Type type = new TypeToken<ArrayList<Record>>(){}.getType();
                            List<Record> recordList1 = gson.fromJson(content, type);
                            // Every Record list item builds a new adapter for the same nested
                            // RecyclerView, so only the last one stays visible.
                            initMensesData((MyItemViewHolder2) holder,recordList1);
                        }
                        // Taken from every List item, whatever its content type. The last List
                        // item's title, or "" when it is empty, is what remains.
                        String recordTitle =  antiAgingItem.getTitle();
                        if(!TextUtils.isEmpty(recordTitle)){
                            ((MyItemViewHolder2) holder).tvMensesRecordTitle.setText(recordTitle);
                        } else {
                            ((MyItemViewHolder2) holder).tvMensesRecordTitle.setText("");
                        }
                    }
                    else if (dataType.equals(DATA_TYPE.Object.name()))
                    {
                        if(contentType.equals(DATA_TYPE.ArchivesInfo.name()))
                        {
                            ArchivesInfo mArchivesInfo = new Gson().fromJson(antiAgingItem.getContent(),ArchivesInfo.class);
                        }
                        else if(contentType.equals(DATA_TYPE.MenstrualHistoryInfo.name()))
                        {
                            // The decoded object must be non-null, because its getters are called
                            // directly.
                            MenstrualHistoryInfo mMenstrualHistoryInfo = new Gson().fromJson(antiAgingItem.getContent(),MenstrualHistoryInfo.class);
                            String mMenstrualMaxCycle = mMenstrualHistoryInfo.getMenstrualMaxCycle();
                            mMenstrualMaxCycle = "最长 " + mMenstrualMaxCycle + " 天";
                            // The fixed prefix of three characters and suffix of two characters
                            // make the string at least five characters long, so
                            // getSpannableString's start index length − 5 is never negative. A
                            // null cycle appears as the text "null".
                            SpannableString spannableString01 = getSpannableString(mMenstrualMaxCycle);
                            ((MyItemViewHolder2) holder).tvMensesMaxValue1.setText(spannableString01);

                            String mMenstrualMinCycle = mMenstrualHistoryInfo.getMenstrualMinCycle();
                            mMenstrualMinCycle = "最短 " + mMenstrualMinCycle + " 天";
                            SpannableString spannableString02 = getSpannableString(mMenstrualMinCycle);
                            ((MyItemViewHolder2) holder).tvMensesMixValue2.setText(spannableString02);

                            // String concatenation turns a null duration into "null" followed by
                            // the suffix.
                            String throughDays =  mMenstrualHistoryInfo.getThroughDays();
                            throughDays =  throughDays + " 天";

                            SpannableString spannableString = new SpannableString(throughDays);
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#60ccde"));
                            spannableString.setSpan(colorSpan,0,spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.3f);
                            spannableString.setSpan(sizeSpan, 0,spannableString.length() - 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                            if(!TextUtils.isEmpty(throughDays)){
                                ((MyItemViewHolder2) holder).tvMensesDay.setText(throughDays);
                            } else {
                                ((MyItemViewHolder2) holder).tvMensesDay.setText("");
                            }
                            // Blood volume, dysmenorrhea and its extent each fall back to "" when
                            // empty. A recycled row therefore never keeps the previous row's text.
                            String bloodVolume = mMenstrualHistoryInfo.getBloodVolume();
                            if(!TextUtils.isEmpty(bloodVolume)){
                                ((MyItemViewHolder2) holder).tvMensesAmount.setText(bloodVolume);
                            } else {
                                ((MyItemViewHolder2) holder).tvMensesAmount.setText("");
                            }
                            String dysmenorrhea = mMenstrualHistoryInfo.getDysmenorrhea();
                            if(!TextUtils.isEmpty(dysmenorrhea)){
                                ((MyItemViewHolder2) holder).tvMensesDysmenorrhea.setText(dysmenorrhea);
                            } else {
                                ((MyItemViewHolder2) holder).tvMensesDysmenorrhea.setText("");
                            }
                            String dysmenorrheaExtent = mMenstrualHistoryInfo.getDysmenorrheaExtent();
                            if(!TextUtils.isEmpty(dysmenorrheaExtent)){
                                ((MyItemViewHolder2) holder).tvMensesLevel.setText(dysmenorrheaExtent);
                            } else {
                                ((MyItemViewHolder2) holder).tvMensesLevel.setText("");
                            }

                            // The history item's own title labels the current-menstruation block,
                            // separately from the record title set by List items.
                            String mTitle =  antiAgingItem.getTitle();
                            if(!TextUtils.isEmpty(mTitle)){
                                ((MyItemViewHolder2) holder).tvMensesMenstruationTitle.setText(mTitle);
                            } else {
                                ((MyItemViewHolder2) holder).tvMensesMenstruationTitle.setText("");
                            }

                            ((MyItemViewHolder2) holder).mNowMenstruation.setOnClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View view) {
                                     // Tapping the current-menstruation block opens the menses
                                     // editor with isShowFoot false. Unlike revise, it does not
                                     // pass the plan object.
                                     Intent intent = new Intent(mContext, AntiAgingMensesEditActivity.class);
                                     intent.putExtra("antiAgingTreeId",antiAgingTreeId);
                                     intent.putExtra("Hormone_Summary",summary);
                                     intent.putExtra("isShowFoot", false);
                                     mContext.startActivity(intent);
                                 }
                            });
                        }
                    }
                }
            }

        }
        else if (holder instanceof MyItemViewHolder3) {
            // The base-service row takes its body text from an Object item with
            // AntiAgingServiceInfo content.
            List<AntiAgingItem> itemList = antiAgingTree.getItemList();
            String sbuName = antiAgingTree.getName();
            ((MyItemViewHolder3) holder).mTvSubTitle.setText(sbuName);
            ((MyItemViewHolder3) holder).mTvSubTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((MyItemViewHolder3) holder).mRlContent.getVisibility() == View.VISIBLE) {
                        ((MyItemViewHolder3) holder).mRlContent.setVisibility(View.GONE);
                    }
                    else
                    {
                        ((MyItemViewHolder3) holder) .mRlContent.setVisibility(View.VISIBLE);
                    }
                }
            });

            ((MyItemViewHolder3) holder).mTvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share(antiAgingTree);
                }
            });
            // The diet-principle label is always shown, followed by the summary or by the "none"
            // resource.
            if(!TextUtils.isEmpty(summary)){
                ((MyItemViewHolder3) holder).mTvAffectContent.setText("饮食原则：" + "\n" + summary);
                ((MyItemViewHolder3) holder).mTvAffectContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        seeDetails(summary);
                    }
                });
            } else {
                ((MyItemViewHolder3) holder).mTvAffectContent.setText("饮食原则：" + "\n" + mContext.getString(R.string.str_none));
            }
            ((MyItemViewHolder3) holder).mTvRevise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The base-service revise target opens the health-care detail screen, keyed by
                    // the plan's user id and the plan id, rather than an anti-aging editor.
                    Intent intent = new Intent(mContext, HealthCareDetailActivity.class);
                    intent.putExtra("patient_id",mAntiAgingInfo.getUserId());
                    intent.putExtra("plan_id",mAntiAgingInfo.getId());
                    mContext.startActivity(intent);
                }
            });
            if(Integer.parseInt(mAntiAgingInfo.getStatus()) == 7){
                ((MyItemViewHolder3) holder).mTvRevise.setVisibility(View.GONE);
            }

            ((MyItemViewHolder3) holder).mTvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share(antiAgingTree);
                }
            });
            List<AntiAgingServiceInfo> recordList = new ArrayList<>();
            // A null item list blanks the base-service text. A non-null list changes it only
            // through an AntiAgingServiceInfo object item.
            if(itemList != null)
            {
                for( int i = 0 ; i < itemList.size(); i++ )
                {
                    AntiAgingItem antiAgingItem = itemList.get(i);
                    String contentType = antiAgingItem.getContentType();
                    String dataType = antiAgingItem.getType();
                    if (dataType.equals(DATA_TYPE.List.name()))
                    {
                        if(contentType.equals(DATA_TYPE.Record.name()))
                        {
                            String content = antiAgingItem.getContent();
                            Log.d("ItemAdapter",content);
                            Type type = new TypeToken<ArrayList<Record>>(){}.getType();
                            List<Record> mRecordList = gson.fromJson(content, type);

                        }
                        if(contentType.equals(DATA_TYPE.AntiAgingServiceInfo.name()))
                        {
                            String content = antiAgingItem.getContent();
                            Type type = new TypeToken<ArrayList<AntiAgingServiceInfo>>() {
                            }.getType();
                            List<AntiAgingServiceInfo> mServiceInfoList = gson.fromJson(content,
                                    type);
                        }
                    }
                    else if (dataType.equals(DATA_TYPE.Object.name()))
                    {
                        if(contentType.equals(DATA_TYPE.ArchivesInfo.name()))
                        {
                            ArchivesInfo mArchivesInfo = new Gson().fromJson(antiAgingItem.getContent(),ArchivesInfo.class);
                        }
                        else if(contentType.equals(DATA_TYPE.MenstrualHistoryInfo.name()))
                        {
                            MenstrualHistoryInfo mMenstrualHistoryInfo = new Gson().fromJson(antiAgingItem.getContent(),MenstrualHistoryInfo.class);
                        }
                        else if(contentType.equals(DATA_TYPE.AntiAgingServiceInfo.name()))
                        {
                            // Gson returns null for null JSON input, and the null check that
                            // follows skips that case. An empty description becomes "".
                            String content = antiAgingItem.getContent();
                            AntiAgingServiceInfo mServiceInfo = gson.fromJson(content,
                                    AntiAgingServiceInfo.class);
                            if (null != mServiceInfo) {
                                String content1 = mServiceInfo.getDescr();
                                if(!TextUtils.isEmpty(content1)){
                                    ((MyItemViewHolder3) holder).mTvBaseServiceContent.setText(content1);
                                } else {
                                    ((MyItemViewHolder3) holder).mTvBaseServiceContent.setText("");
                                }
                                // String.valueOf logs a null description as the text "null"
                                // instead of throwing.
                                Log.d("ItemAdapter",String.valueOf(content1));
                            }
                        }
                    }
                }
            } else {
                ((MyItemViewHolder3) holder).mTvBaseServiceContent.setText("");
            }
        }
        else if (holder instanceof MyItemViewHolder4) {
            // The special-service row shows its items in a vertical list inside the row.
            List<AntiAgingItem> itemList = antiAgingTree.getItemList();
            String sbuName = antiAgingTree.getName();
            ((MyItemViewHolder4) holder).mTvSubTitle.setText(sbuName);
            ((MyItemViewHolder4) holder).mTvSubTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((MyItemViewHolder4) holder).mRlContent.getVisibility() == View.VISIBLE) {
                        ((MyItemViewHolder4) holder).mRlContent.setVisibility(View.GONE);
                    }
                    else
                    {
                        ((MyItemViewHolder4) holder).mRlContent.setVisibility(View.VISIBLE);
                    }
                }
            });
            ((MyItemViewHolder4) holder).mTvRevise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The special-service editor receives the plan, the tree id and the summary.
                    Intent intent = new Intent(mContext, SpecialServiceEditActivity.class);
                    intent.putExtra("AntiAging_Info",mAntiAgingInfo);
                    intent.putExtra("antiAgingTreeId",antiAgingTreeId);
                    intent.putExtra("Hormone_Summary",summary);
                    mContext.startActivity(intent);
                }
            });
            ((MyItemViewHolder4) holder).mTvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share(antiAgingTree);
                }
            });

            if(Integer.parseInt(mAntiAgingInfo.getStatus()) == 7){
                ((MyItemViewHolder4) holder).mTvRevise.setVisibility(View.GONE);
            }
            ((MyItemViewHolder4) holder).mTvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share(antiAgingTree);
                }
            });

            List<AntiAgingServiceInfo> recordList = new ArrayList<>();
            if(itemList != null)
            {
                for( int i = 0 ; i < itemList.size(); i++ )
                {
                    AntiAgingItem antiAgingItem = itemList.get(i);
                    String contentType = antiAgingItem.getContentType();
                    String dataType = antiAgingItem.getType();
                    if (dataType.equals(DATA_TYPE.List.name()))
                    {
                        // Both Record-labelled and AntiAgingServiceInfo-labelled lists are decoded
                        // as AntiAgingServiceInfo here. Each call to initSpecialServiceData
                        // installs a new adapter, so the last such list in the items is the one
                        // displayed.
                        if(contentType.equals(DATA_TYPE.Record.name()))
                        {
                            String content = antiAgingItem.getContent();
                            Type type = new TypeToken<ArrayList<AntiAgingServiceInfo>>(){}.getType();
                            List<AntiAgingServiceInfo> mRecordList = gson.fromJson(content, type);
                            initSpecialServiceData((MyItemViewHolder4) holder,mRecordList);
                        }
                        if(contentType.equals(DATA_TYPE.AntiAgingServiceInfo.name()))
                        {
                            String content = antiAgingItem.getContent();
                            Type type = new TypeToken<ArrayList<AntiAgingServiceInfo>>() {

                            }.getType();
                            List<AntiAgingServiceInfo> mServiceInfoList
                                    = gson.fromJson(content, type);
                            initSpecialServiceData((MyItemViewHolder4) holder, mServiceInfoList);
                        }
                    }
                    else if (dataType.equals(DATA_TYPE.Object.name()))
                    {
                        if(contentType.equals(DATA_TYPE.ArchivesInfo.name()))
                        {
                            ArchivesInfo mArchivesInfo = new Gson().fromJson(antiAgingItem.getContent(),ArchivesInfo.class);
                        }
                        else if(contentType.equals(DATA_TYPE.MenstrualHistoryInfo.name()))
                        {
                            MenstrualHistoryInfo mMenstrualHistoryInfo = new Gson().fromJson(antiAgingItem.getContent(),MenstrualHistoryInfo.class);
                        }
                    }
                }
            }
        } else if (holder instanceof MyItemViewHolder5) {
            // The perimenopause row reads the tree's child trees rather than its item list. Each
            // child becomes one row of the nested list.
            List<AntiAgingTree> subList =  antiAgingTree.getSubList();
            String sbuName = antiAgingTree.getName();
            ((MyItemViewHolder5) holder).mTvSubTitle.setText(sbuName);
            ((MyItemViewHolder5) holder).mTvSubTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((MyItemViewHolder5) holder).mRlContent.getVisibility() == View.VISIBLE) {
                        ((MyItemViewHolder5) holder).mRlContent.setVisibility(View.GONE);
                    }
                    else
                    {
                        ((MyItemViewHolder5) holder).mRlContent.setVisibility(View.VISIBLE);
                    }
                }
            });
            ((MyItemViewHolder5) holder).mTvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share(antiAgingTree);
                }
            });
            ((MyItemViewHolder5) holder).mTvRevise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Revise here opens the perimenopause editor with the plan, this tree's id and
                    // its summary.
                    Intent intent = new Intent(mContext, AntiAgingPerimenopauseEditActivityNew.class);
                    intent.putExtra("AntiAging_Info",mAntiAgingInfo);
                    intent.putExtra("antiAgingTreeId",antiAgingTreeId);
                    intent.putExtra("Hormone_Summary",summary);
                    mContext.startActivity(intent);
                }
            });
            ((MyItemViewHolder5) holder).mTvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share(antiAgingTree);
                }
            });
            if(Integer.parseInt(mAntiAgingInfo.getStatus()) == 7){
                ((MyItemViewHolder5) holder).mTvRevise.setVisibility(View.GONE);
            }
            // With no summary, only the evaluation label is shown, and tapping it runs nothing
            // new.
            if(!TextUtils.isEmpty(summary)){
                ((MyItemViewHolder5) holder).mTvAffectContent.setText(mContext.getString(R.string.str_evaluate) + "\r\n" + summary);
                ((MyItemViewHolder5) holder).mTvAffectContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        seeDetails(summary);
                    }
                });
            } else {
                ((MyItemViewHolder5) holder).mTvAffectContent.setText(mContext.getString(R.string.str_evaluate) + "\r\n" );
            }
            // A fresh adapter is built on every bind. Its click handler reads from the same
            // subList it was given.
            initPerimenopauseData((MyItemViewHolder5) holder,subList);
        }
    }

    /**
     * Opens the full-text screen, passing the summary under the key Summary. All five branches
     * that show a summary use it.
     */
    private void seeDetails(String summary) {
        Intent intent = new Intent(mContext, AntiAgingSeeDetailsActivity.class);
        intent.putExtra("Summary", summary);
        mContext.startActivity(intent);
    }

    /**
     * Replaces any adapter already on the holder's nested list with a new one over recordList,
     * laid out vertically.
     */
    private void initSpecialServiceData(MyItemViewHolder4 viewHolder, List<AntiAgingServiceInfo> recordList) {
        SpecialServiceDataAdapter categoryAdapter = new SpecialServiceDataAdapter(mContext, recordList);
        viewHolder.mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        viewHolder.mRecyclerView.setAdapter(categoryAdapter);
    }

    @NonNull
    private SpannableString getSpannableString(String mMenstrualMaxCycle) {
        SpannableString spannableString01 = new SpannableString(mMenstrualMaxCycle);
        ForegroundColorSpan colorSpan01 = new ForegroundColorSpan(Color.parseColor("#60ccde"));
        spannableString01.setSpan(colorSpan01, spannableString01.length() - 5, spannableString01.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan sizeSpan01 = new RelativeSizeSpan(1.3f);
        spannableString01.setSpan(sizeSpan01, spannableString01.length() - 5, spannableString01.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString01;
    }


    /**
     * The child trees feed both the adapter and the click handler, so positions reported by
     * PerimenoDataAdapter index recordList directly.
     */
    private void initPerimenopauseData(MyItemViewHolder5 holder,List<AntiAgingTree> recordList) {
        PerimenoDataAdapter categoryAdapter = new PerimenoDataAdapter(mContext, recordList);
        holder.mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        holder.mRecyclerView.setAdapter(categoryAdapter);
        categoryAdapter.setOnItemClickListener(new PerimenoDataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AntiAgingTree mAntiAgingTree = recordList.get(position);
                Intent intent = new Intent(mContext, AntiAgingPerimenopauseEditActivityNew.class);
                // The edit screen is keyed by the child's parent id, not the child's own id, and
                // receives the child's summary.
                intent.putExtra("antiAgingTreeId",mAntiAgingTree.getPid());
                intent.putExtra("Hormone_Summary",mAntiAgingTree.getSummary());
                intent.putExtra("isShowFoot", false);
                mContext.startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * Builds a BaseServiceDataAdapter into a vertical list and prepares a footer whose tap opens
     * the same health-care detail screen as the base-service revise button.
     */
    private void initBaseServiceData(MyItemViewHolder3 holder,List<AntiAgingServiceInfo> recordList) {
        BaseServiceDataAdapter categoryAdapter = new BaseServiceDataAdapter(mContext, recordList);
        holder.mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        holder.mRecyclerView.setAdapter(categoryAdapter);
        View footer = LayoutInflater.from(mContext).inflate(R.layout.footer, holder.mRecyclerView, false);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HealthCareDetailActivity.class);
                intent.putExtra("patient_id",mAntiAgingInfo.getUserId());
                intent.putExtra("plan_id",mAntiAgingInfo.getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Lays the menstrual records out two per row in a grid.
     */
    private void initMensesData(MyItemViewHolder2 holder,List<Record> recordList) {
        MensesDataAdapter categoryAdapter = new MensesDataAdapter(mContext, recordList);
        holder.mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        holder.mRecyclerView.setAdapter(categoryAdapter);
        categoryAdapter.setOnItemClickListener(new MensesDataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Record record = recordList.get(position);
                String code = record.getCode();
                // A record opens its single-item history chart only when its code is non-empty and
                // is none of the three listed codes. Other taps do nothing.
                if (!TextUtils.isEmpty(code) && !(code.equals("1060801") || code.equals("2030104") || code.equals("120010104")) ){
                    Intent intent = new Intent(mContext, PatientHistoryLineChartSingleActivity.class);
                    intent.putExtra("id", record.getCode());
                    // The record's description is sent under two keys, SINGLE_CHART_TITLE and
                    // title, while the code travels as id.
                    intent.putExtra("SINGLE_CHART_TITLE", record.getDescr());
                    intent.putExtra("title", record.getDescr());
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    private void initHormoneData(MyItemViewHolder1 holder,List<Record> itemList) {
        HormoneDataAdapter categoryAdapter = new HormoneDataAdapter(mContext, itemList);
        // Two columns, with setScrollEnabled(false) called on the layout manager before it is
        // attached.
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(mContext, 2);
        layoutManager.setScrollEnabled(false);
        holder.mRecyclerView.setLayoutManager(layoutManager);
        holder.mRecyclerView.setAdapter(categoryAdapter);
        categoryAdapter.setOnItemClickListener(new HormoneDataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Same tap rule as the menses grid: a non-empty code outside the three excluded
                // codes opens the single-item chart.
                Record record = itemList.get(position);
                String code = record.getCode();
                if (!TextUtils.isEmpty(code) && !(code.equals("1060801") || code.equals("2030104") || code.equals("120010104")) ){
                    Intent intent = new Intent(mContext, PatientHistoryLineChartSingleActivity.class);
                    intent.putExtra("id", record.getCode());
                    intent.putExtra("SINGLE_CHART_TITLE", record.getDescr());
                    intent.putExtra("title", record.getDescr());
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give zero rows. The size check only repeats what size()
        // already returns.
        return mPicList != null && mPicList.size() > 0 ? mPicList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // the tree id selects the layout; "303" keeps the initial 0
        int viewType = 0;
        // The tree id must be non-null, because a switch on a null String throws
        // NullPointerException.
        AntiAgingTree antiAgingTree = mPicList.get(position);
        String antiAgingTreeId = antiAgingTree.getId();
        switch (antiAgingTreeId) {
            case "101":
                // Ids "101", "204" and the fall-through "303" all give ordinal 0, so all three use
                // the disease-status layout and MyItemViewHolder.
                viewType = ITEM_TYPE.ITEM_TYPE_ONE.ordinal();
                break;
            case "201":
                viewType = ITEM_TYPE.ITEM_TYPE_TWO.ordinal();
                break;
            case "202":
                viewType = ITEM_TYPE.ITEM_TYPE_THREE.ordinal();
                break;
            case "203":
                viewType = ITEM_TYPE.ITEM_TYPE_SIX.ordinal();
                break;
            case "204":
                viewType = ITEM_TYPE.ITEM_TYPE_ONE.ordinal();
                break;
            case "301":
                viewType = ITEM_TYPE.ITEM_TYPE_FOUR.ordinal();
                break;
            case "302":
                viewType = ITEM_TYPE.ITEM_TYPE_FIVE.ordinal();
                break;
            case "303":
            	break;
            default:
                // Any unlisted id maps to -1, which equals none of the ITEM_TYPE ordinals.
                viewType = -1;
                break;
        }
        return viewType;
    }

    /**
     * Packs the plan fields and one tree into an AntiAgingShareInfo, serialises it to JSON, and
     * broadcasts it. The receiver reads the JSON from the data extra.
     */
    private void share(AntiAgingTree antiAgingTree) {
        AntiAgingShareInfo info = new AntiAgingShareInfo();
        info.setId(mAntiAgingInfo.getId());
        info.setUserId(mAntiAgingInfo.getUserId());
        info.setDoctorId(mAntiAgingInfo.getDoctorId());
        info.setStatus(mAntiAgingInfo.getStatus());
        info.setCreatedTime(mAntiAgingInfo.getCreatedTime());
        info.setModifiedTime(mAntiAgingInfo.getModifiedTime());
        info.setVerifierId(mAntiAgingInfo.getVerifierId());
        info.setVerifyTime(mAntiAgingInfo.getVerifyTime());
        info.setDescr(mAntiAgingInfo.getDescr());
        // The share name comes from the first element of the plan's list, so that list must be
        // non-null and non-empty.
        info.setName(mAntiAgingInfo.getList().get(0).getName());
        info.setAntiAgingTree(antiAgingTree);
        // GsonUtil.createGson is used instead of the adapter's plain Gson, so its settings decide
        // the JSON format that receivers parse.
        String dataString = GsonUtil.createGson().toJson(info);
        Intent intent = new Intent();
        // The broadcast action depends on the app build's client type: value 3 sends the user
        // action, and any other value sends the doctor action.
        if (BaseConfig.APP_CLIENT_TYPE == 3) {
            intent.setAction("action.anti_aging_share_user");
        } else {
            intent.setAction("action.anti_aging_share_doctor");
        }
        intent.putExtra("data", dataString);
        // Setting the package limits delivery to receivers inside this app's own package.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * Holder for the disease-status layout. Every id looked up here must exist in that layout, or
     * the field is null and later calls on it throw.
     */
    class MyItemViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvSubTitle;
        private TextView mTvRevise;
        private TextView mTvShare;
        private View mRlContent;
        private TextView mTvDiseaseStatusContent;
        private TextView mTvAffectContent;
        private TextView mTvSeeDetail;
        private TextView mTvTime;
        private RecyclerView mRecyclerView;

        public MyItemViewHolder(View itemView) {
            super(itemView);
            mTvSubTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            mTvRevise = (TextView) itemView.findViewById(R.id.tv_revise);
            mTvShare = (TextView) itemView.findViewById(R.id.tv_share);
            mRlContent = itemView.findViewById(R.id.ll_content_layout);
            mTvDiseaseStatusContent = (TextView) itemView.findViewById(R.id.tv_disease_status_content);
            mTvAffectContent = (TextView) itemView.findViewById(R.id.tv_affect_content);
            mTvSeeDetail = (TextView) itemView.findViewById(R.id.tv_see_detail);
            mTvTime = (TextView) itemView.findViewById(R.id.tv_time);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.id_item_recycle_view);
            // Revise visibility is set once, when the holder is created. After that only the
            // status check in onBindViewHolder can hide it.
            if (mIsDoctor) {
                mTvRevise.setVisibility(View.VISIBLE);
            } else {
                mTvRevise.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for the hormone layout, whose nested grid is filled by initHormoneData.
     */
    class MyItemViewHolder1 extends RecyclerView.ViewHolder {
        public TextView mTvSubTitle;
        private TextView mTvRevise;
        private TextView mTvShare;
        private TextView mTvAffectContent;
        private RecyclerView mRecyclerView;
        private View mRlContent;
        public MyItemViewHolder1(View itemView) {
            super(itemView);

            mTvAffectContent = (TextView) itemView.findViewById(R.id.tv_affect_content);
            mTvSubTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            // This layout's nested list uses id_recycle_view, while the disease, menses and
            // perimenopause holders use id_item_recycle_view.
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.id_recycle_view);

            mTvRevise = (TextView) itemView.findViewById(R.id.tv_revise);
            mTvShare = (TextView) itemView.findViewById(R.id.tv_share);
            mRlContent = itemView.findViewById(R.id.ll_content_layout);
            if (mIsDoctor) {
                mTvRevise.setVisibility(View.VISIBLE);
            } else {
                mTvRevise.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for the menses layout, which combines a record grid with the menstrual-history text
     * fields.
     */
    class MyItemViewHolder2 extends RecyclerView.ViewHolder {
        public TextView mTvSubTitle;
        private TextView mTvRevise;
        private TextView mTvShare;
        private TextView tvMensesMenstruationTitle;
        private TextView tvMensesRecordTitle;
        private TextView tvMensesMaxValue1;
        private TextView tvMensesMixValue2;
        private TextView tvMensesDay;
        private TextView tvMensesAmount;
        private TextView tvMensesDysmenorrhea;
        private TextView tvMensesLevel;
        private TextView mTvAffectContent;
        private RecyclerView mRecyclerView;
        private View mRlContent;
        private View mNowMenstruation;
        public MyItemViewHolder2(View itemView) {
            super(itemView);

            mTvAffectContent = (TextView) itemView.findViewById(R.id.tv_affect_content);
            mNowMenstruation =  itemView.findViewById(R.id.ll_now_menstruation);

            mRlContent = itemView.findViewById(R.id.ll_content_layout);
            mTvRevise = (TextView) itemView.findViewById(R.id.tv_revise);
            mTvShare = (TextView) itemView.findViewById(R.id.tv_share);

            tvMensesMenstruationTitle = (TextView) itemView.findViewById(R.id.tv_now_menstruation_title);
            tvMensesRecordTitle = (TextView) itemView.findViewById(R.id.tv_now_menstrual_record);
            // The two cycle values, longest and shortest, sit in the item_value1 and item_value2
            // views and receive the spans from getSpannableString.
            tvMensesMaxValue1 = (TextView) itemView.findViewById(R.id.tv_menses_item_value1);
            tvMensesMixValue2 = (TextView) itemView.findViewById(R.id.tv_menses_item_value2);
            tvMensesDay = (TextView) itemView.findViewById(R.id.tv_menses_day);
            tvMensesAmount = (TextView) itemView.findViewById(R.id.tv_menses_amount);
            tvMensesDysmenorrhea = (TextView) itemView.findViewById(R.id.tv_menses_dysmenorrhea);
            tvMensesLevel = (TextView) itemView.findViewById(R.id.tv_menses_level);
            mTvSubTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.id_item_recycle_view);

            mTvRevise = (TextView) itemView.findViewById(R.id.tv_revise);
            mTvShare = (TextView) itemView.findViewById(R.id.tv_share);
            if (mIsDoctor) {
                mTvRevise.setVisibility(View.VISIBLE);
            } else {
                mTvRevise.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Holder for the base-service layout. Its service text view is the one that onBindViewHolder
     * fills from an AntiAgingServiceInfo description.
     */
    class MyItemViewHolder3 extends RecyclerView.ViewHolder {
        public TextView mTvSubTitle;
        private TextView mTvDiseaseStatusContent;
        private TextView mTvAffectContent;
        private TextView mTvSeeDetail;
        private TextView mTvBaseServiceContent;
        private TextView mTvRevise;
        private TextView mTvShare;
        private View mRlContent;
        private RecyclerView mRecyclerView;
        public MyItemViewHolder3(View itemView) {
            super(itemView);
            mRlContent = itemView.findViewById(R.id.ll_content_layout);
            mTvSubTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            mTvDiseaseStatusContent = (TextView) itemView.findViewById(R.id.tv_disease_status_content);
            mTvAffectContent = (TextView) itemView.findViewById(R.id.tv_affect_content);
            mTvSeeDetail = (TextView) itemView.findViewById(R.id.tv_see_detail);
            mTvBaseServiceContent = (TextView) itemView.findViewById(R.id.tv_base_service_content);
            mTvRevise = (TextView) itemView.findViewById(R.id.tv_revise);
            mTvShare = (TextView) itemView.findViewById(R.id.tv_share);
            if (mIsDoctor) {
                mTvRevise.setVisibility(View.VISIBLE);
            } else {
                mTvRevise.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Holder for the special-service layout. Its nested list receives the adapter from
     * initSpecialServiceData.
     */
    class MyItemViewHolder4 extends RecyclerView.ViewHolder {
        public TextView mTvSubTitle;
        private TextView mTvDiseaseStatusContent;
        private TextView mTvAffectContent;
        private TextView mTvSeeDetail;
        private TextView mTvRevise;
        private TextView mTvShare;
        private View mRlContent;
        private RecyclerView mRecyclerView;
        public MyItemViewHolder4(View itemView) {
            super(itemView);
            mTvRevise = (TextView) itemView.findViewById(R.id.tv_revise);
            mTvShare = (TextView) itemView.findViewById(R.id.tv_share);
            mRlContent = itemView.findViewById(R.id.ll_content_layout);
            mTvSubTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            mTvDiseaseStatusContent = (TextView) itemView.findViewById(R.id.tv_disease_status_content);
            mTvAffectContent = (TextView) itemView.findViewById(R.id.tv_affect_content);
            mTvSeeDetail = (TextView) itemView.findViewById(R.id.tv_see_detail);
            // Like the hormone holder, this layout's nested list uses id_recycle_view.
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.id_recycle_view);

            mTvRevise = (TextView) itemView.findViewById(R.id.tv_revise);
            mTvShare = (TextView) itemView.findViewById(R.id.tv_share);
            if (mIsDoctor) {
                mTvRevise.setVisibility(View.VISIBLE);
            } else {
                mTvRevise.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Holder for the perimenopause layout. Its nested list shows the tree's child trees through
     * initPerimenopauseData.
     */
    class MyItemViewHolder5 extends RecyclerView.ViewHolder {
        public TextView mTvSubTitle;
        private TextView mTvDiseaseStatusContent;
        private TextView mTvAffectContent;
        private TextView mTvSeeDetail;
        private TextView mTvRevise;
        private TextView mTvShare;
        private View mRlContent;
        private RecyclerView mRecyclerView;
        public MyItemViewHolder5(View itemView) {
            super(itemView);
            mTvRevise = (TextView) itemView.findViewById(R.id.tv_revise);
            mTvShare = (TextView) itemView.findViewById(R.id.tv_share);
            mRlContent = itemView.findViewById(R.id.ll_content_layout);
            mTvSubTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            mTvDiseaseStatusContent = (TextView) itemView.findViewById(R.id.tv_disease_status_content);
            mTvAffectContent = (TextView) itemView.findViewById(R.id.tv_affect_content);
            mTvSeeDetail = (TextView) itemView.findViewById(R.id.tv_see_detail);
            // The nested list is looked up by id_item_recycle_view, the same id the disease and
            // menses layouts use.
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.id_item_recycle_view);

            mTvRevise = (TextView) itemView.findViewById(R.id.tv_revise);
            mTvShare = (TextView) itemView.findViewById(R.id.tv_share);
            if (mIsDoctor) {
                mTvRevise.setVisibility(View.VISIBLE);
            } else {
                mTvRevise.setVisibility(View.GONE);
            }
        }
    }
}
