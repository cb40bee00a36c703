package com.telvarex.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A radar: three rings and a sweep that turns while started.
 */
public class ScanRadar extends View {
	private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint sweep = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float angle;

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			angle = (angle + 6) % 360;
			invalidate();
			postDelayed(this, 30);
		}
	};

	public ScanRadar(Context context) {
		this(context, null);
	}

	public ScanRadar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(2);
		ring.setColor(Color.argb(160, 246, 150, 37));
		sweep.setColor(Color.argb(90, 246, 150, 37));
	}

	public void start() {
		removeCallbacks(turn);
		post(turn);
	}

	public void stop() {
		removeCallbacks(turn);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(cx, cy) - 2;
		for (int i = 1; i <= 3; i++) {
			canvas.drawCircle(cx, cy, r * i / 3, ring);
		}
		oval.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(oval, angle, 60, true, sweep);
	}
}
