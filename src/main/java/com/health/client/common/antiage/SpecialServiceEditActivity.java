/*
 * Shows a list of anti-aging special services that the user can select and give a price and
 * description, then sends the selected ones to the anti-aging manager. On start it takes the
 * patient, plan and menu ids from preferences and the intent, falling back to the passed
 * AntiAgingInfo. It shows any cached tree at once and always requests fresh node data; the
 * node-data message receiver rebuilds the list when the response arrives. Rows write straight into
 * shared AntiAgingServiceInfo objects: a header tap sets quantity to 0 or 1, and text watchers
 * update price and description. Save collects the services whose quantity is above 0, hands them
 * to updateAntiAgingProgramService and finishes with RESULT_OK.
 */
package com.health.client.common.antiage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.utils.SharedPreferencesUtil;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.antiAging.AntiAgingInfo;
import com.health.core.domain.antiAging.AntiAgingItem;
import com.health.core.domain.antiAging.AntiAgingServiceInfo;
import com.health.core.domain.antiAging.AntiAgingSummary;
import com.health.core.domain.antiAging.AntiAgingTree;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpecialServiceEditActivity extends BaseListActivity {

    private static final String TAG = "AntiAgingSpecialService";
    /**
     * View types stored in BaseItem.type; updateList builds every row with 0, so all rows use the
     * service layout.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_NO_DATA = 1;
    private Adapter mAdapter;
    private String mHealthSummary;
    private AntiAgingInfo mAntiAging_info;
    /**
     * Read by the back handler: when true, back asks for confirmation first; otherwise it finishes
     * at once.
     */
    private boolean infoChange = false;
    private AntiAgeMgr mAntiAgeMgr;
    EditText mEtInputAffect;
    /**
     * Created in initDataThe adapter adds and removes entries as rows are drawn. The save handler
     * clears it and rebuilds it from every item before sending it.
     */
    List<AntiAgingServiceInfo> mServiceInfoList;
    String mPatientId = "";
    String mPlanId = "";
    String mMenuId = "";
    /**
     * Keyed by list position and updated together with sparseArray on each header tap, following
     * the ListView checked state for that position.
     */
    private HashMap<Integer, AntiAgingServiceInfo> mHashMap = new HashMap<>();
    SparseArray<AntiAgingServiceInfo> sparseArray = new SparseArray<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_aging_special_service_edit);
        initView();
        initData();
    }

    private void initView() {
        // Empty when nothing is stored, which lets the AntiAgingInfo fallback below supply the id.
        mPatientId = SharedPreferencesUtil.getString(this, "patient_id", "patient_id", "");
        Intent intent = getIntent();
        mPlanId = intent.getStringExtra("extra_plan_id");
        mMenuId = intent.getStringExtra("extra_menu_id");
        mHealthSummary = intent.getStringExtra("health_Summary");
        mAntiAging_info = (AntiAgingInfo) intent.getSerializableExtra("AntiAging_Info");
        if (mAntiAging_info != null) {
            // The fallback replaces both ids together when either one is missing, so patient and
            // plan always come from the same source.
            if (TextUtils.isEmpty(mPatientId) || TextUtils.isEmpty(mPlanId)) {
                mPatientId = mAntiAging_info.getUserId();
                mPlanId = mAntiAging_info.getId();
            }
        }
        mListView = (ListView) findViewById(R.id.listView);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_special_service);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                // Both dialog buttons share listenerBack, so what confirm and cancel do is decided
                // there.
                if (infoChange) {
                    AlertDialog backDialog = new AlertDialog.Builder(SpecialServiceEditActivity.this).create();
                    backDialog.setMessage("\r\n内容已更改,是否放弃\r\n");
                    backDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.confirm), listenerBack);
                    backDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), listenerBack);
                    backDialog.show();
                } else {
                    finish();
                }
            }
        });
        new AntiAgingSummary();
        TextView tvSave = (TextView) titleBar.setRightTool(2);
        tvSave.setText(R.string.save);
        tvSave.setPadding(10, 20, 20, 10);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt from mItems rather than from what getView collected, so services on rows
                // never drawn are included too. Example: three items with quantities 1, 0 and null
                // give a list with only the first.
                mServiceInfoList.clear();
                if (mItems != null) {
                    for (BaseItem baseItem : mItems) {
                        if (baseItem instanceof SpecialServiceListItem) {
                            AntiAgingServiceInfo info = ((SpecialServiceListItem) baseItem).mAntiAgingServiceInfo;
                            Integer infoQuantity = info != null ? info.getQuantity() : null;
                            if (infoQuantity != null && infoQuantity > 0) {
                                mServiceInfoList.add(info);
                            }
                        }
                    }
                }
                // The save response comes back through the API_ANTI_AGING_PLAN_SERVICE_UPDATE
                // receiver. The activity finishes without waiting for it.
                BaseEngine.singleton().getAntiAgeMgr().updateAntiAgingProgramService(mServiceInfoList);
                setResult(RESULT_OK);
                finish();
            }
        });
        // With isfromIM the screen becomes read-only: the save label is blanked here. getView
        // skips the header tap handler and makes both fields unfocusable.
        isFromIM = intent.getBooleanExtra("isfromIM", false);
        if (isFromIM) {
            tvSave.setText("");
        }
    }

    private void initData() {
        // Must exist before any getView or save call, since both use it without a null check.
        mServiceInfoList = new ArrayList<>();
        mAntiAgeMgr = BaseEngine.singleton().getAntiAgeMgr();
        // A cached tree gives an immediate list. The request below runs in every case and
        // refreshes the list through the node-data receiver.
        AntiAgingTree treeResult = mAntiAgeMgr.getAntiAgingTreeData();
        if (treeResult != null) {
            updateList();
        }
        mAntiAgeMgr.requestAntiAgingProgramNodeData(mPlanId, mMenuId, mPatientId);
    }

    private void updateList() {
        List<BaseItem> items = new ArrayList<>();
        AntiAgeMgr mAntiAgeMgr = BaseEngine.singleton().getAntiAgeMgr();
        AntiAgingTree antiAgingTree = mAntiAgeMgr.getAntiAgingTreeData();
        // Called only after a non-null check in initData or after a successful node-data message,
        // so the tree is expected to be present.
        List<AntiAgingItem> antiAgingItemList = antiAgingTree.getItemList();
        List<AntiAgingServiceInfo> archivesInfoList = new ArrayList<>();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // AntiAgingServiceInfo objects rather than plain maps.
        Type listType = new TypeToken<ArrayList<AntiAgingServiceInfo>>() {
        }.getType();
        if (antiAgingItemList != null && antiAgingItemList.size() > 0) {
            for (int i = 0; i < antiAgingItemList.size(); i++) {
                AntiAgingItem item = antiAgingItemList.get(i);
                Gson gson = new Gson();
                // Each item's content is a JSON array of services. A null result adds nothing.
                // Example: items holding arrays of 2 and 3 services give 5 rows, in that order.
                List<AntiAgingServiceInfo> parsedList = gson.fromJson(item.getContent(), listType);
                if (parsedList != null) {
                    archivesInfoList.addAll(parsedList);
                }
            }
        }
        if (archivesInfoList != null && archivesInfoList.size() > 0) {
            for (int j = 0; j < archivesInfoList.size(); j++) {
                AntiAgingServiceInfo agingServiceInfo = archivesInfoList.get(j);
                // Type 0 is TYPE_TITLE, so each service gets the editable layout.
                SpecialServiceListItem diseaseStatusItem = new SpecialServiceListItem(agingServiceInfo, 0);
                items.add(diseaseStatusItem);
            }
        }
        // mItems is replaced as a whole. The adapter reads it directly, so after the first build a
        // notify is enough to redraw.
        mItems = items;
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
    protected void onImageLoaded(View view, int index, String url, int imageWidth, Bitmap bitmap) {
    }

    @Override
    protected void onAvatarLoaded(View view, int index, String url, Bitmap bitmap) {
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        // A successful node-data response rebuilds the list from the manager's tree, which
        // replaces all rows and any edits not yet saved.
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_NODE_DATA_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    updateList();
                } else {
                    // A failed response shows a tip with empty text.
                    BaseConstant.showTipInfo(SpecialServiceEditActivity.this, "");
                }
            }
        });
        // The save result is only logged: on success the save message, otherwise the error code,
        // which may be "null" when the bundle lacks it.
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_SERVICE_UPDATE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle bundle = msg.getData();
                String errorCode = bundle.getString("error_code", null);
                if (isMsgOK(msg)) {
                    Log.d(TAG, getResources().getString(R.string.save_success));
                } else {
                    Log.d(TAG, String.valueOf(errorCode));
                }
            }
        });
    }

    /**
     * Caches the views of one service row. It is stored as the row view's tag so recycled views
     * skip the lookups.
     */
    class ViewManHolder {
        public TextView mTvServiceName;
        public LinearLayout mInputLayout;
        public ImageView mIvCheckStatus;
        public ImageView mIvUnCheckStatus;
        public EditText etInputPrice;
        public EditText etInputContent;
        private RelativeLayout rlServiceTypeTitle;

        public ViewManHolder(View convertView) {
            mTvServiceName = (TextView) convertView.findViewById(R.id.tv_service_type_name);
            mInputLayout = (LinearLayout) convertView.findViewById(R.id.ll_input_layout);
            mIvCheckStatus = (ImageView) convertView.findViewById(R.id.iv_check_status);
            mIvUnCheckStatus = (ImageView) convertView.findViewById(R.id.iv_uncheck_status);
            etInputPrice = (EditText) convertView.findViewById(R.id.et_input_price);
            etInputContent = (EditText) convertView.findViewById(R.id.et_affect_content);
            rlServiceTypeTitle = (RelativeLayout) convertView.findViewById(R.id.ll_service_type_name);
        }
    }

    /**
     * Lets the row watchers override only afterTextChanged.
     */
    public abstract class SimpeTextWather implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    }

    /**
     * Reads the outer mItems directly, so updateList swaps data just by replacing that list.
     */
    class Adapter extends BaseAdapter {

        private Context mContext;

        public Adapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems == null || position < 0 || position >= mItems.size() ? null : mItems
                    .get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the two type constants, so the ListView only recycles a view into a row of
            // the same type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.type;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewManHolder holder = null;
            final BaseItem item = (BaseItem) getItem(position);
            if (item != null) {
                // A recycled view brings its holder and the watchers left in its fields' tags from
                // the row it showed before.
                if (convertView != null) {
                    view = convertView;
                    holder = (ViewManHolder) view.getTag();
                } else {
                    if (item.type == TYPE_TITLE) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.item_edit_special_service, parent, false);
                        holder = new ViewManHolder(view);
                        view.setTag(holder);
                    } else if (item.type == TYPE_NO_DATA) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_no_data, parent, false);
                    }
                }

                // Every item is treated as a SpecialServiceListItem, since updateList adds no
                // other kind.
                final SpecialServiceListItem serviceListItem = (SpecialServiceListItem) mAdapter.getItem(position);
                final AntiAgingServiceInfo serviceInfo = serviceListItem.mAntiAgingServiceInfo;

                // Clears focus left over from the row this view showed before, so the cursor does
                // not jump to a new row.
                if (holder.etInputPrice != null) {
                    holder.etInputPrice.clearFocus();
                }
                if (holder.etInputContent != null) {
                    holder.etInputContent.clearFocus();
                }
                String serviceInfoName = serviceInfo.getName();
                holder.mTvServiceName.setText(TextUtils.isEmpty(serviceInfoName) ? "" : serviceInfoName);
                Integer quantity = serviceInfo.getQuantity();
                final LinearLayout inputLayout = holder.mInputLayout;
                // Removes the previous row's watchers before setText; otherwise filling the fields
                // would fire them and write this row's text into the other row's service.
                if (holder.etInputPrice.getTag() instanceof TextWatcher) {
                    holder.etInputPrice.removeTextChangedListener((TextWatcher) holder.etInputPrice.getTag());
                }
                if (holder.etInputContent.getTag() instanceof TextWatcher) {
                    holder.etInputContent.removeTextChangedListener((TextWatcher) holder.etInputContent.getTag());
                }
                // Quantity above 0 marks a service as selected: the check mark and input fields
                // show, filled from the service. Example: price 120.0 shows as "120.0".
                if (quantity != null && quantity > 0) {
                    inputLayout.setVisibility(View.VISIBLE);
                    holder.mIvCheckStatus.setVisibility(View.VISIBLE);
                    Double price = serviceInfo.getPrice();
                    String mPrice = String.valueOf(price);
                    mPrice = TextUtils.isEmpty(mPrice) ? "" : mPrice;
                    holder.etInputPrice.setText(mPrice);
                    holder.etInputContent.setText(TextUtils.isEmpty(serviceInfo.getDescr()) ? "" : serviceInfo.getDescr());
                } else {
                    inputLayout.setVisibility(View.GONE);
                    holder.mIvCheckStatus.setVisibility(View.GONE);
                }
                final ImageView ivCheckStatus = holder.mIvCheckStatus;
                // Selection can only change outside read-only mode.
                if (!isFromIM) {
                    holder.rlServiceTypeTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Current visibility decides the toggle: visible means selected, so a
                            // tap hides the inputs and sets quantity 0; otherwise it shows them
                            // and sets quantity 1, which save then treats as selected.
                            if (inputLayout.getVisibility() == View.VISIBLE) {
                                inputLayout.setVisibility(View.GONE);
                                ivCheckStatus.setVisibility(View.GONE);
                                serviceInfo.setQuantity(0);
                            } else {
                                inputLayout.setVisibility(View.VISIBLE);
                                ivCheckStatus.setVisibility(View.VISIBLE);
                                serviceInfo.setQuantity(1);
                            }
                            // The two maps follow the ListView's checked state for this position,
                            // not the quantity just set.
                            SparseBooleanArray checkeds = mListView.getCheckedItemPositions();
                            boolean isChecked = checkeds.get(position);
                            if (isChecked) {
                                sparseArray.append(position, serviceInfo);
                                mHashMap.put(position, serviceInfo);
                            } else {
                                sparseArray.remove(position);
                                mHashMap.remove(position);
                            }
                            Log.d(TAG, "mHashMap.size():" + mHashMap.size());
                        }
                    });
                }

                // Parses with Double.valueOf. Input such as "abc" is logged and ignored, keeping
                // the previous price. An empty field shows a tip and also keeps it.
                TextWatcher textWatcher = new SimpeTextWather() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                serviceInfo.setPrice(Double.valueOf(s.toString()));
                            } catch (NumberFormatException e) {
                                Log.d(TAG, "invalid price: " + s);
                            }
                        } else {
                            BaseConstant.showTipInfo(SpecialServiceEditActivity.this, "请输入价格");
                        }
                    }
                };

                // An empty description shows a tip and keeps the previous one; any other text
                // replaces it.
                TextWatcher textWatcher2 = new SimpeTextWather() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (TextUtils.isEmpty(s)) {
                            BaseConstant.showTipInfo(SpecialServiceEditActivity.this, "请输入服务说明");
                        } else {
                            serviceInfo.setDescr(s.toString());
                        }
                    }
                };

                // Attached only after setText, so filling the row fires no watcher. The tags keep
                // them for removal when the view is reused.
                holder.etInputPrice.addTextChangedListener(textWatcher);
                holder.etInputPrice.setTag(textWatcher);
                holder.etInputContent.addTextChangedListener(textWatcher2);
                holder.etInputContent.setTag(textWatcher2);
                // Keeps mServiceInfoList in line with this row's quantity each time it is drawn:
                // removed at 0 or null, added once otherwise.
                if (serviceInfo != null) {
                    Integer currentQuantity = serviceInfo.getQuantity();
                    if (currentQuantity == null || currentQuantity == 0) {
                        mServiceInfoList.remove(serviceInfo);
                    } else if (!mServiceInfoList.contains(serviceInfo)) {
                        // getView runs on every redraw; keep each service only once
                        mServiceInfoList.add(serviceInfo);
                    }
                }
                // In read-only mode the fields still show values but cannot take focus or input.
                if (isFromIM) {
                    holder.etInputPrice.setFocusable(false);
                    holder.etInputPrice.setFocusableInTouchMode(false);
                    holder.etInputContent.setFocusable(false);
                    holder.etInputContent.setFocusableInTouchMode(false);
                }
            }
            return view;
        }

    }

    /**
     * Shared by both buttons of the back dialog.
     */
    private DialogInterface.OnClickListener listenerBack;

    /**
     * Set from the intent in initView and read in getView on every redraw.
     */
    private boolean isFromIM = false;
}
