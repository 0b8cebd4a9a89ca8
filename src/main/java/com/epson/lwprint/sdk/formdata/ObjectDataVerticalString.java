/*
 * Draws a single text line vertically, character by character, with each glyph turned −90° around
 * its own centre. It reuses the parent's font sizing and line-break strategies, but turns
 * Paragraph mode into Clip. It insets the content bounds only vertically, and in Stretch mode it
 * widens the object in proportion to the character count. drawTextLines draws only the first line
 * it receives.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;
import java.util.Map;

public class ObjectDataVerticalString extends ObjectDataString {
	public ObjectDataVerticalString(Map<String, Object> committedParam, Map<String, Object> inheritParam) {
		super(committedParam, inheritParam);

		// Paragraph wrapping has no vertical counterpart here, so it falls back to Clip.
		if (getLineBreakMode() == LineBreakMode.Paragraph) {
			setLineBreakMode(LineBreakMode.Clip);
		}
	}

	/**
	 * Only the top and bottom are inset by half the border; the full width is kept.
	 */
	protected final RectF getContentBounds() {
		RectF r = getBounds();
		float margins = getBorderArea(getTapeWidth());
		float insetY = Math.min(margins, r.height());
		r.inset(0, insetY / 2);
		return r;
	}

	protected SizeF determineContentSize() {
		SizeF size = getContentSize();
		if (getLineBreakMode() == LineBreakMode.Stretch) {
			String text = getStringContent();
			if (text != null) {
				Paint textPaint = getTextPaint();
				float margins = getBorderArea(getTapeWidth());
				float textHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
				float textBoldOffset = (textHeight * getBoldOffsetRate()) * 2;
				// Each character adds its line height plus the bold allowance, scaled by 11/12;
				// for example, height 24, no bold, 5 characters and a border of 4 give 8 + 24 × 5
				// × 11/12 = 118.
				float len = margins * 2 + ((textHeight + textBoldOffset) * text.length())*(float)11/(float)12;
				size.width = Math.max(size.width, len);
			}
		}
		return size;
	}

	protected void drawTextLines(Canvas canvas, List<String> textLines, Paint textPaint) {
		// Only the first line is drawn; any further lines are ignored.
		String text = textLines.get(0);
		if (text == null) {
			return;
		}
		RectF rectf = getTextBounds(textPaint);
		canvas.save();

		RectF clipRect = getContentBounds();

		canvas.clipRect(clipRect);

		float textSize = textPaint.getTextSize();
		float lineHeight = Math.max(rectf.height(), textSize);

		float ty = (textPaint.getFontMetrics().top + textPaint.getFontMetrics().bottom) / 2;
		float cy = rectf.top + lineHeight / 2;
		float gy = rectf.top + lineHeight / 2 - ty;

		float gx = 0;
		// Alignment assumes each character is textSize wide, while the loop advances by descent −
		// ascent; Stretch mode skips alignment.
		float textWidth = textSize * text.length();
		if (getLineBreakMode() != LineBreakMode.Stretch) {
			if (getTextAlignment() == TextAlignment.Center) {
				gx = (clipRect.width() - textWidth) / 2;
			} else if (getTextAlignment() == TextAlignment.Right) {
				gx = clipRect.width() - textWidth;
			}
		}
		float nextX = textPaint.getFontMetrics().bottom + gx;

		SizeF size = determineContentSize();
		if (size.degree != 0) {
			float degree = size.degree;
			float cx = (rectf.right + rectf.left) / 2;
			float by = (rectf.top + rectf.bottom) / 2;
			canvas.rotate(degree, cx, by);
		}

		// each character is drawn rotated by -90 degrees around its own center
		for (char ch : text.toCharArray()) {
			String chStr = String.valueOf(ch);
			Rect chBounds = new Rect();
			textPaint.getTextBounds(chStr, 0, 1, chBounds);
			// The pivot is the glyph's horizontal centre at the block's vertical centre cy;
			// rotating back after drawing keeps the next character's position unrotated.
			float cx = rectf.left + nextX + chBounds.left + chBounds.width() / 2;
			canvas.rotate(-90, cx, cy);
			canvas.drawText(chStr, rectf.left + nextX, gy + (chBounds.height() - chBounds.width()) / 2, textPaint);
			canvas.rotate(90, cx, cy);
			nextX += (textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent);
		}
		canvas.restore();
	}

	protected RectF getTextBounds(Paint textPaint) {
		RectF rectf = getContentBounds();
		if (textPaint != null) {
			// Unlike the parent, no italic inset is applied here, only the bold growth on both
			// sides.
			float bold = (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) * getBoldOffsetRate();
			rectf.inset(bold, 0);
		}
		return rectf;
	}
}
