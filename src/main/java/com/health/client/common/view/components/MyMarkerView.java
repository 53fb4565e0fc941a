/*
 * Shows a chart highlight marker whose text comes from an ExternEntry's upper description, over a
 * white rounded box with a small pointer. setTriMode picks where the pointer sits (bottom centre,
 * bottom-left or bottom-right) and rebuilds the outline Path from the view's current size, so it
 * must be called once the view is measured and again after a size change. getXOffset uses the same
 * mode to put the pointer tip on the selected x, getYOffset lifts the box above it, and draw
 * paints the outline before the child text.
 */
package com.health.client.common.view.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.health.client.common.R;

/**
 * Custom implementation of the MarkerView.
 */
public class MyMarkerView extends MarkerView {
	/* 三角形的位置 */
	public static final int TRI_MODE_CENTER = 0;
	public static final int TRI_MODE_LEFT = 1;
	public static final int TRI_MODE_RIGHT = 2;

	public final float TRI_HEIGHT = Utils.convertDpToPixel(6);// 三角形的高
	public final float RADIUS = Utils.convertDpToPixel(4);// 圆角弧度
	/**
	 * Scratch squares of side RADIUS for the four corner arcs, reset on each setTriMode call.
	 */
	RectF cornerTL = new RectF(0, 0, 0, 0);
	RectF cornerTR = new RectF(0, 0, 0, 0);
	RectF cornerBR = new RectF(0, 0, 0, 0);
	RectF cornerBL = new RectF(0, 0, 0, 0);
	private int mTriMode = TRI_MODE_CENTER;
	private Path mPath = new Path();
	private Paint mPaint = new Paint();
	private Paint mBgPaint = new Paint();

	private TextView tvContent;

	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		tvContent = (TextView) findViewById(R.id.tvContent);
	}

	// callbacks every time the MarkerView is redrawn, can be used to
	// update the content (user-interface)
	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		// Other entry types leave the previous text in place.
		if (e instanceof ExternEntry) {
			tvContent.setText(((ExternEntry) e).getUpDescription());
		}
	}

	public void refreshContent(String description) {
		tvContent.setText(description);
	}

	@Override
	public int getXOffset(float xpos) {
		// place the marker-view so that its triangle points at the selected value
		switch (mTriMode) {
		case TRI_MODE_CENTER:
			// The centred pointer's tip is at half the width, so a 120 px wide marker shifts left
			// by 60 and the tip lands on the value.
			return -(getWidth() / 2);
		// The left pointer's tip is at x 0, so no shift is needed; the right pointer's tip is at
		// the full width.
		case TRI_MODE_LEFT:
			return 0;
		case TRI_MODE_RIGHT:
			return -(getWidth());
		}
		return 0;
	}

	@Override
	public int getYOffset(float ypos) {
		// this will cause the marker-view to be above the selected value
		return -getHeight();
	}

	public void setTriMode(int triMode) {
		mTriMode = triMode;
		// Before layout getWidth and getHeight are 0, so a path built then ignores the real box
		// size.
		mPath.reset();
		if (triMode == TRI_MODE_CENTER) {
			cornerTL.set(0, 0, RADIUS, RADIUS);
			cornerTR.set(getWidth() - RADIUS, 0, getWidth(), RADIUS);
			// Bottom corners are lifted by TRI_HEIGHT to leave the lowest strip for the pointer.
			cornerBR.set(getWidth() - RADIUS, getHeight() - RADIUS - TRI_HEIGHT, getWidth(), getHeight() - TRI_HEIGHT);
			cornerBL.set(0, getHeight() - RADIUS - TRI_HEIGHT, RADIUS, getHeight() - TRI_HEIGHT);

			mPath.moveTo(0, RADIUS);
			mPath.arcTo(cornerTL, 180, 90);
			mPath.arcTo(cornerTR, -90, 90);

			mPath.arcTo(cornerBR, 0, 90);

			// The pointer base is TRI_HEIGHT wide around the horizontal centre, with its tip on
			// the bottom edge.
			mPath.lineTo(getWidth() / 2 + TRI_HEIGHT / 2, getHeight() - TRI_HEIGHT);
			mPath.lineTo(getWidth() / 2, getHeight());
			mPath.lineTo(getWidth() / 2 - TRI_HEIGHT / 2, getHeight() - TRI_HEIGHT);

			mPath.arcTo(cornerBL, 90, 90);
			mPath.close();
		} else if (mTriMode == TRI_MODE_LEFT) {
			// The body starts TRI_HEIGHT in from the left, leaving room for a pointer whose tip is
			// the bottom-left corner.
			cornerTL.set(TRI_HEIGHT, 0, RADIUS + TRI_HEIGHT, RADIUS);
			cornerTR.set(getWidth() - RADIUS, 0, getWidth(), RADIUS);
			cornerBR.set(getWidth() - RADIUS, getHeight() - RADIUS, getWidth(), getHeight());
			cornerBL.set(TRI_HEIGHT, getHeight() - RADIUS, TRI_HEIGHT + RADIUS, getHeight());

			mPath.moveTo(TRI_HEIGHT, RADIUS);
			mPath.arcTo(cornerTL, 180, 90);
			mPath.arcTo(cornerTR, -90, 90);
			mPath.arcTo(cornerBR, 0, 90);

			mPath.lineTo(TRI_HEIGHT + RADIUS, getHeight());

			mPath.arcTo(cornerBL, 90, 90);
			mPath.lineTo(0, getHeight());
			mPath.lineTo(TRI_HEIGHT, getHeight() - TRI_HEIGHT);

			mPath.close();
		} else {
			cornerTL.set(0, 0, RADIUS, RADIUS);
			cornerTR.set(getWidth() - RADIUS - TRI_HEIGHT, 0, getWidth() - TRI_HEIGHT, RADIUS);
			cornerBR.set(getWidth() - RADIUS - TRI_HEIGHT, getHeight() - RADIUS, getWidth() - TRI_HEIGHT, getHeight());
			cornerBL.set(0, getHeight() - RADIUS, RADIUS, getHeight());

			// Traced the other way round with negative sweeps, starting at the top-left; the
			// pointer tip here is the bottom-right corner.
			mPath.moveTo(RADIUS, 0);
			mPath.arcTo(cornerTL, 270, -90);
			mPath.arcTo(cornerBL, 180, -90);

			mPath.lineTo(getWidth() - TRI_HEIGHT - RADIUS, getHeight());

			mPath.arcTo(cornerBR, 90, -90);

			mPath.lineTo(getWidth(), getHeight()); // 三角形
			mPath.lineTo(getWidth() - TRI_HEIGHT, getHeight() - TRI_HEIGHT);

			mPath.arcTo(cornerTR, 0, -90);
			mPath.close();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		mBgPaint.setColor(Color.parseColor("#ff99a9cb"));
		mBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mBgPaint.setStrokeWidth(2);
		// The 2 px stroke reaches about 1 px outside the path, so once the white fill below covers
		// the inside only a coloured rim remains.
		canvas.drawPath(mPath, mBgPaint);

		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(0);
		canvas.drawPath(mPath, mPaint);

		// Children are drawn last so the text sits on top of the background.
		super.draw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public interface Listener {
		public void onMarkerViewLayout(int w, int h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down events are only logged; every event still goes to the base handler.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.e("keydown", "-----------");
			break;
		}

		return super.onTouchEvent(event);
	}

}
