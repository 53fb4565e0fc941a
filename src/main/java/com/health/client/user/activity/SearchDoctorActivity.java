/*
 * Doctor search screen on DoctorListBaseActivity, with the same keyword box and Search/Cancel
 * button handling as SearchActivity. search sends the trimmed keyword through the doctor manager,
 * using field "phone" when Utils.isVaildPhonum accepts it and "key" otherwise, and stores the
 * returned id in mSearchRequestId. Replies on "/doctor/show" go to onSearchReturn, which refreshes
 * through the base class's updateList only for the pending id and a successful message. Row taps
 * go to the base class's onListItemClick, and a RESULT_OK result for request 201 closes this
 * screen with RESULT_OK.
 */
package com.health.client.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.Utils;
import com.health.client.user.DoctorListBaseActivity;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.utils.Constant;

public class SearchDoctorActivity extends DoctorListBaseActivity implements TextWatcher,
        View.OnKeyListener {
    /**
     * Button modes chosen by afterTextChanged; STATE_CANCEL is the start value because the box
     * begins empty.
     */
    private static final int STATE_SEARCH = 1;
    private static final int STATE_CANCEL = 2;

    private EditText mKeyEt;
    private ImageView mCleanBtn;
    private TextView mSearchBtn;

    private String mKeyword;
    private int mSearchState = STATE_CANCEL;

    /**
     * Id of the pending search, or 0 when there is none. search sets it and onSearchReturn clears
     * it when the reply arrives; while it is non-zero, no new search is sent.
     */
    private long mSearchRequestId = 0;

    @Override
    protected int getCacheType() {
        return 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_list);
        initViews();
    }

    private void initViews() {
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);

        mSearchBtn = (TextView) findViewById(R.id.btn_search);
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchState == STATE_SEARCH) {
                    mKeyword = mKeyEt.getText().toString().trim();
                    search(mKeyword);
                } else if (mSearchState == STATE_CANCEL) {
                    hideSoftKeyBoard(mKeyEt);
                    finish();
                }
            }
        });

        mCleanBtn = (ImageView) findViewById(R.id.btn_clean);
        mCleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged, which hides this button and sets the search
                // button back to Cancel.
                mKeyEt.setText("");
            }
        });

        mKeyEt = (EditText) findViewById(R.id.et_key);
        mKeyEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mKeyword = mKeyEt.getText().toString().trim();
                    search(mKeyword);
                    result = true;
                }

                return result;
            }
        });

        mKeyEt.setHint(R.string.str_search_doctor_hint);
        mKeyEt.addTextChangedListener(this);
        mKeyEt.setOnKeyListener(this);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setDivider(new ColorDrawable(Color.parseColor("#c8c7cc")));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.search_doctor_list_divider_height));
        mListView.setHeaderDividersEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
                // Row taps are handled by the base class's onListItemClick.
                SearchDoctorActivity.this.onListItemClick(a, v, pos, id);            }
        });
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/doctor/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                onSearchReturn(msg);
            }
        });
    }

    private void onSearchReturn(Message msg) {
        Bundle data = msg.getData();
        // An id missing from the bundle reads as 0, which the check below never matches because it
        // first requires a non-zero pending id.
        int requestId = data.getInt("requestId", 0);

        // Loading state is cleared for every /doctor/show reply, including replies to other
        // requests.
        setState(0, false, false);

        // Only the reply to the pending request counts: with id 7 pending, a reply for 5 is
        // ignored and a reply for 7 clears the id. The id is cleared on failure too, so a new
        // search can be sent, but the list refreshes only on success.
        if (mSearchRequestId != 0 && mSearchRequestId == requestId) {
            mSearchRequestId = 0;
            if (isMsgOK(msg)) {
                updateList();
            }
        }
    }

    private void search(String key) {
        boolean canDo = true;

        if (TextUtils.isEmpty(key)) {
            canDo = false;
            // Callers trim, so a blank entry arrives empty and only shows this tip.
            Constant.showTipInfo(SearchDoctorActivity.this, R.string.str_search_doctor_tip);
        } else {
            try {
                mKeyEt.setSelection(key.length());
            } catch (Exception ex) {
            }
        }

        // While a request is pending, further searches are dropped.
        if (canDo && mSearchRequestId == 0) {
            String field = "key";
            // A keyword accepted by isVaildPhonum is sent with field "phone"; anything else is
            // sent with field "key".
            if (Utils.isVaildPhonum(key)) {
                field = "phone";
            }
            mSearchRequestId = PTEngine.singleton().getDoctorMgr().requestSearchDoctor(field, key);

            // State 1 holds while the request is pending; onSearchReturn resets it to 0.
            setState(1, false, false);
            hideSoftKeyBoard(mKeyEt);
        }
    }

    private void hideSoftKeyBoard(EditText edit) {
        if (edit != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(edit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter can arrive for key down and key up; the second call finds mSearchRequestId set and
        // sends nothing. Returning false lets the box handle the key too.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            mKeyword = mKeyEt.getText().toString().trim();
            search(mKeyword);
        }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clean button shows for any text, while Search needs non-blank text, so "  " shows
        // the clean button with Cancel.
        setCleanBtnVisible(!TextUtils.isEmpty(s));

        if (!TextUtils.isEmpty(s) && s.toString().trim().length() > 0) {
            mSearchState = STATE_SEARCH;
        } else {
            mSearchState = STATE_CANCEL;
        }
        setSearchTv();
    }

    private void setSearchTv() {
        if (mSearchBtn != null) {
            if (mSearchState == STATE_SEARCH) {
                mSearchBtn.setText(R.string.search);
            } else if (mSearchState == STATE_CANCEL) {
                mSearchBtn.setText(R.string.cancel);
            }
        }
    }

    private void setCleanBtnVisible(boolean visible) {
        if (mCleanBtn != null) {
            if (visible) {
                if (mCleanBtn.getVisibility() == View.GONE
                        || mCleanBtn.getVisibility() == View.INVISIBLE) {
                    mCleanBtn.setVisibility(View.VISIBLE);
                }
            } else {
                if (mCleanBtn.getVisibility() == View.VISIBLE) {
                    mCleanBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for request code 201 closes this screen and reports RESULT_OK to its own
        // caller; other results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 201) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
