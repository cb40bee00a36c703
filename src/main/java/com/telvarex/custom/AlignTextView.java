package com.telvarex.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that justifies its text: every line that does not end a paragraph is spread
 * over the full width by widening the gaps between its characters.
 */
public class AlignTextView extends TextView {

	public AlignTextView(Context context) {
		super(context);
	}

	public AlignTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout == null) {
			super.onDraw(canvas);
			return;
		}
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		CharSequence text = getText();
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		for (int i = 0; i < layout.getLineCount(); i++) {
			int start = layout.getLineStart(i);
			int end = layout.getLineEnd(i);
			String line = text.subSequence(start, end).toString();
			float x = getCompoundPaddingLeft();
			float y = getExtendedPaddingTop() + layout.getLineBaseline(i);
			boolean lastOfParagraph = i == layout.getLineCount() - 1 || line.endsWith("\n");
			line = line.replace("\n", "");
			if (lastOfParagraph || line.length() < 2) {
				canvas.drawText(line, x, y, paint);
				continue;
			}
			float gap = (width - paint.measureText(line)) / (line.length() - 1);
			for (int c = 0; c < line.length(); c++) {
				String ch = String.valueOf(line.charAt(c));
				canvas.drawText(ch, x, y, paint);
				x += paint.measureText(ch) + gap;
			}
		}
	}
}
