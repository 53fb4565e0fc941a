/*
 * A bare View whose constructor fixes its background colour from a constant string, adding nothing
 * else.
 */
package com.health.client.common.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class MarkerClickView extends View {
    public MarkerClickView(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#00000000"));
    }
}
