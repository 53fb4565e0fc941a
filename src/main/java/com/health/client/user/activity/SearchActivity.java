/*
 * Search screen with a keyword box, a clean button and one button that reads Search or Cancel.
 * afterTextChanged keeps mSearchState and both buttons in line with the text. The button, the
 * keyboard's search action and the Enter key each pass the trimmed text to search. search rejects
 * an empty keyword with a tip. Otherwise, while mSearchRequestId is 0, it sets list state 1 and
 * hides the keyboard. With an empty or blank box, the button closes the screen instead.
 */
package com.health.client.user.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import com.health.client.common.BaseListActivity;
import com.health.client.common.utils.Utils;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.utils.Constant;

public class SearchActivity extends BaseListActivity implements TextWatcher,
        View.OnKeyListener {
    /**
     * Button modes chosen by afterTextChanged; starting in STATE_CANCEL matches the empty box, so
     * a first tap closes the screen.
     */
    private static final int STATE_SEARCH = 1;
    private static final int STATE_CANCEL = 2;

    private EditText mKeyEt;
    private ImageView mCleanBtn;
    private TextView mSearchBtn;

    private String mKeyword;
    private int mSearchState = STATE_CANCEL;

    /**
     * search goes ahead only while this is 0.
     */
    private long mSearchRequestId = 0;
    private ImageView back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_list);
        initViews();
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onImageLoaded(View convertView, int type, String url, int position, Bitmap bmp) {
    }

    @Override
    protected void onAvatarLoaded(View convertView, int type, String url, Bitmap bmp) {
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    private void initViews() {
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);

        mSearchBtn = (TextView) findViewById(R.id.btn_search);
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button, two actions: search when the box has non-blank text, otherwise hide
                // the keyboard and leave.
                if (mSearchState == STATE_SEARCH) {
                    // The text is trimmed first, so "  abc " is searched as "abc".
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
                // Clearing fires afterTextChanged, which hides this button and switches the search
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
                // Only the search action is consumed by returning true; other editor actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mKeyword = mKeyEt.getText().toString().trim();
                    search(mKeyword);
                    result = true;
                }

                return result;
            }
        });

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
            }
        });
    }

    private void search(String key) {
        boolean canDo = true;

        // Callers trim first, so a blank entry such as "   " arrives as "" and only shows the tip.
        if (TextUtils.isEmpty(key)) {
            canDo = false;
            Constant.showTipInfo(SearchActivity.this, R.string.str_search);
        } else {
            try {
                // Puts the cursor after the keyword; any exception here is ignored so the search
                // can go on.
                mKeyEt.setSelection(key.length());
            } catch (Exception ex) {
            }
        }

        if (canDo && mSearchRequestId == 0) {
            PTEngine.singleton().getDoctorMgr();
            if (Utils.isVaildPhonum(key)) {
            }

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
        // Enter can arrive for both key down and key up, so search can run twice for one press;
        // returning false lets the box handle the key as well.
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
        // The clean button shows for any text, but Search needs non-blank text: with "  " typed,
        // the clean button is visible and the button still reads Cancel.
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
                // Visibility is changed only when the current state differs.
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
}
