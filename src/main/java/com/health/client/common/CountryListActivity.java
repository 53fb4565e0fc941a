/*
 * Lets the user pick a country dialing code and returns it as the activity result. onCreate parses
 * the CountryCodes string array into mAll, sorts it by name with a Chinese-locale collator and
 * copies it into mShown. The search box rebuilds mShown on every edit and the adapter shows
 * mShown. A row click reads the chosen entry from mShown at the clicked position, puts its name
 * and number into the result intent and finishes.
 */
package com.health.client.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.health.client.common.view.TitleBar;
import com.health.client.common.view.country.CountryModel;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 选择国家/地区区号. 数据来自R.array.CountryCodes("区号,国家代码,名称"),
 * 返回extras: countryName, countryNumber("+区号")
 */
public class CountryListActivity extends BaseActivity {

    /**
     * Every parsed country, in collation order; mShown is the filtered subset that both the
     * adapter and the click handler index.
     */
    private final List<CountryModel> mAll = new ArrayList<CountryModel>();
    private final List<CountryModel> mShown = new ArrayList<CountryModel>();
    private Adapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.core_country_title);
        titleBar.setLeftTool(TitleBar.TOOL_BACK);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        // Each entry is split on commas: field 0 is the dialing code (prefixed with +), field 1
        // the country code and field 2 the name, each trimmed. For example "86,CN,China" gives the
        // name China and the number +86. Entries with fewer than three fields are skipped.
        for (String code : getResources().getStringArray(R.array.CountryCodes)) {
            String[] country = code.split(",");
            if (country.length >= 3) {
                mAll.add(new CountryModel(country[2].trim(), "+" + country[0].trim(), country[1].trim()));
            }
        }
        // Names are compared with a Collator for Locale.CHINA, so they are ordered by that
        // locale's collation rules rather than by raw character codes.
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(mAll, new Comparator<CountryModel>() {
            @Override
            public int compare(CountryModel a, CountryModel b) {
                return collator.compare(a.countryName, b.countryName);
            }
        });
        // Before any search, every country is shown.
        mShown.addAll(mAll);

        ListView listView = (ListView) findViewById(R.id.country_list);
        mAdapter = new Adapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mShown, the same list the adapter shows, so the picked
                // entry matches the filtered row that was tapped.
                CountryModel country = mShown.get(position);
                Intent intent = new Intent();
                intent.putExtra("countryName", country.countryName);
                intent.putExtra("countryNumber", country.countryNumber);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        EditText search = (EditText) findViewById(R.id.et_country_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Surrounding spaces are trimmed before each filter run.
                filter(s.toString().trim());
            }
        });
    }

    // 按名称、区号或国家代码过滤
    private void filter(String key) {
        // An empty key keeps every country. Otherwise a country stays if its name or its
        // simpleCountryNumber contains the key as typed, or its countrySortKey starts with the key
        // ignoring case; for example "cn" becomes "CN" and matches sort keys beginning with CN.
        mShown.clear();
        // Locale.US makes the upper-casing independent of the device language.
        String upper = key.toUpperCase(Locale.US);
        for (CountryModel c : mAll) {
            if (key.length() == 0 || c.countryName.contains(key) || c.simpleCountryNumber.contains(key)
                    || c.countrySortKey.toUpperCase(Locale.US).startsWith(upper)) {
                mShown.add(c);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private class Adapter extends BaseAdapter {
        private Context mContext;

        Adapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mShown.size();
        }

        @Override
        public Object getItem(int position) {
            return mShown.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, valid only for the current filter result.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only its two texts are replaced.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(mContext).inflate(R.layout.country_list_item, parent, false);
            CountryModel country = mShown.get(position);
            ((TextView) view.findViewById(R.id.tv_country_name)).setText(country.countryName);
            ((TextView) view.findViewById(R.id.tv_country_number)).setText(country.countryNumber);
            return view;
        }
    }
}
