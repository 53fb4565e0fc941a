/*
 * Turns the JSON content of an AntiAgingItem into a list of Record objects and shows them in a
 * two-column grid through a MensesDataAdapter. The RecyclerView is found in onFinishInflate, so
 * setInfo works only after inflation.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.health.client.common.R;
import com.health.core.domain.antiAging.AntiAgingItem;
import com.health.core.domain.record.Record;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MensesListItemView extends LinearLayout {
	private RecyclerView mRecyclerView;
	Context mContext;

	public MensesListItemView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mRecyclerView = (RecyclerView) findViewById(R.id.id_item_recycle_view);
	}

	public void setInfo(MensesListItem mensesListItem) {
		AntiAgingItem antiAgingItem = mensesListItem.mAgingItem;
		String content = antiAgingItem.getContent();
		List<Record> recordList = new ArrayList<>();
		if (!TextUtils.isEmpty(content)) {
			// The TypeToken carries the generic list type, so Gson builds Record elements rather
			// than plain maps.
			Type type = new TypeToken<ArrayList<Record>>() {
			}.getType();
			recordList = new Gson().fromJson(content, type);
			// Each call builds a new adapter and a new grid layout manager. With empty content
			// nothing is bound, and the list keeps whatever adapter it had.
			initMensesData(recordList);
		}
	}

	private void initMensesData(List<Record> recordList) {
		MensesDataAdapter categoryAdapter = new MensesDataAdapter(mContext, recordList);
		mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
		mRecyclerView.setAdapter(categoryAdapter);
	}
}
