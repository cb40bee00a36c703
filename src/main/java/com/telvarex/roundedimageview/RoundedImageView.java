/*
 * Clips an ImageView's drawing to a rounded rectangle or an oval and strokes an optional border on
 * top. The constructor reads the styled attributes into radii, oval and borderPaint. onDraw
 * rebuilds the shared path through shape each time it draws. It clips the image to the path at
 * inset 0, then strokes the path again at an inset of half the border width.
 */
package com.telvarex.roundedimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorsavik.highzou.R;

/**
 * An ImageView drawn inside rounded corners (riv_corner_radius, or one radius per corner) or
 * an oval (riv_oval), with an optional border (riv_border_width, riv_border_color).
 */
public class RoundedImageView extends ImageView {
	/**
	 * Holds eight values, an x and a y radius for each corner, in the layout Path.addRoundRect
	 * takes; setCorner writes the same radius into both values of a corner.
	 */
	private final float[] radii = new float[8];
	private boolean oval;
	private float borderWidth;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		// Each per-corner attribute falls back to riv_corner_radius, which falls back to 0, so one
		// attribute rounds all four corners unless a per-corner one overrides it.
		float r = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
		setCorner(0, a.getDimension(R.styleable.RoundedImageView_riv_corner_radius_top_left, r));
		setCorner(1, a.getDimension(R.styleable.RoundedImageView_riv_corner_radius_top_right, r));
		setCorner(2, a.getDimension(R.styleable.RoundedImageView_riv_corner_radius_bottom_right, r));
		setCorner(3, a.getDimension(R.styleable.RoundedImageView_riv_corner_radius_bottom_left, r));
		oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
		borderWidth = a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.RoundedImageView_riv_border_color, Color.BLACK));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	/** Corners in Path order: top left, top right, bottom right, bottom left. */
	private void setCorner(int corner, float radius) {
		radii[corner * 2] = radius;
		radii[corner * 2 + 1] = radius;
	}

	/**
	 * Reuses the path and rect fields, so the returned path is overwritten by the next call and
	 * must be used before shape is called again.
	 */
	private Path shape(float inset) {
		// A stroke is centred on its path, so an inset of half the border width keeps the whole
		// line inside the view; with a 4 px border the path sits 2 px in.
		rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
		path.reset();
		if (oval) {
			path.addOval(rect, Path.Direction.CW);
		} else {
			path.addRoundRect(rect, radii, Path.Direction.CW);
		}
		return path;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saving before the clip and restoring after the image lets the border below be drawn
		// without the clip.
		int save = canvas.save();
		canvas.clipPath(shape(0));
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (borderWidth > 0) {
			canvas.drawPath(shape(borderWidth / 2), borderPaint);
		}
	}
}
