/*
 * A custom view that collects slices through addItem and repaints them all in onDraw, as a circle
 * centred in the padded area. The three lists stay parallel by index and only grow. Each addItem
 * invalidates the view so the next frame includes the new slice.
 */
package com.ixvino.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie with one slice per item, its angle in proportion to the item's share of the total, in the
 * item's colour and with its label. With a total of zero nothing is drawn.
 */
public class PieChartView extends View {

	private final List<String> labels = new ArrayList<String>();
	private final List<Integer> values = new ArrayList<Integer>();
	private final List<Integer> colors = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		// 14 density-independent pixels turned into pixels, so the labels keep their size on every
		// screen density.
		paint.setTextSize(14 * getResources().getDisplayMetrics().density);
	}

	public void addItem(String label, int value, int color) {
		labels.add(label);
		values.add(value);
		colors.add(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int total = 0;
		for (int value : values) {
			total += value;
		}
		// The early return keeps the sweep division below from ever running with a zero divisor.
		if (total == 0) {
			return;
		}
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The circle takes the smaller side and is centred along the longer one: a 300 by 200
		// content area gives a diameter of 200, with 50 pixels free on each side horizontally.
		float diameter = Math.min(width, height);
		float left = getPaddingLeft() + (width - diameter) / 2;
		float top = getPaddingTop() + (height - diameter) / 2;
		bounds.set(left, top, left + diameter, top + diameter);

		// On a Canvas, -90 degrees is twelve o'clock and positive sweeps turn clockwise.
		float start = -90;
		for (int i = 0; i < values.size(); i++) {
			// Values 7 and 3 give sweeps of 252 and 108 degrees, so the first slice ends at 162
			// degrees.
			float sweep = 360f * values.get(i) / total;
			// A zero slice draws neither arc nor label, and adding its zero sweep leaves start
			// unchanged.
			if (sweep > 0) {
				paint.setColor(colors.get(i));
				canvas.drawArc(bounds, start, sweep, true, paint);
				// diameter / 4 is half the radius, so each label sits halfway out along its
				// slice's middle angle.
				double middle = Math.toRadians(start + sweep / 2);
				// The one Paint serves both arc and label, so the colour switches to black here
				// and is set again for each slice.
				paint.setColor(Color.BLACK);
				canvas.drawText(labels.get(i),
						bounds.centerX() + (float) Math.cos(middle) * diameter / 4,
						bounds.centerY() + (float) Math.sin(middle) * diameter / 4, paint);
			}
			start += sweep;
		}
	}
}
