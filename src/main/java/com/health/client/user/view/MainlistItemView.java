/*
 * Item view whose divider is a main_list_div_item layout sized to fill its parent and set up
 * through MainListDivView.setDivider with 15 and the bg_main_list_item_bottom drawable.
 */
package com.health.client.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.health.client.user.R;

public class MainlistItemView extends DataListBaseItemView {

    public MainlistItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void addDivView(ViewGroup content) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The layout is inflated with a null parent, so its layout params are set by hand. The
        // cast requires the layout's root to be a MainListDivView.
        View divider = LayoutInflater.from(getContext()).inflate(R.layout.main_list_div_item, null);
        divider.setLayoutParams(params);
        ((MainListDivView)divider).setDivider(15, R.drawable.bg_main_list_item_bottom);
        content.addView(divider);
    }
}
