/*
 * Draws a text object onto an Android Canvas. The constructor reads font size, point value,
 * italic, bold, alignment, line-break mode and typeface from committedParam, filling in defaults
 * and clamping values. drawContent splits the text into lines and chooses a sizing strategy by
 * line-break mode. Clip and Stretch give each line an equal share of the base size, Paragraph
 * shrinks the text and wraps it, and Reduction shrinks it until the whole block fits. Every
 * strategy finishes in drawTextLines, which positions and aligns each row inside the content
 * bounds. getTextPaint derives the base size from the content height, and determineContentSize
 * widens the object only in Stretch mode.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ObjectDataString extends ObjectData {
	/**
	 * The negative skew slants the glyphs; its absolute value, 0.25, is also the rate of extra
	 * horizontal room that italic text needs per unit of text height.
	 */
	private static final float ItalicTextSkew = -0.25f;
	/**
	 * Matches LF, CRLF or a lone CR, so a CRLF pair counts as one break and not two.
	 */
	private static final String NewLineExpression = "\n|\r\n|\r";
	private static final int PointPerInch = 72;
	private FontSize mFontSize;
	/**
	 * Set only when the font size is Point; otherwise it stays null.
	 */
	private Float mFontPointValue;
	private boolean mIsItalic;
	private boolean mIsBold;
	private TextAlignment mTextAlignment;
	protected LineBreakMode mLineBreakMode;
	private Typeface mTypeface;

	public ObjectDataString(Map<String, Object> committedParam, Map<String, Object> inheritParam) {
		super(committedParam, inheritParam);
		String fontSizeStr = (String) committedParam.get("LWFontSize");
		mFontSize = Utils.getEnumValue(FontSize.class, fontSizeStr);
		// A missing or unrecognized LWFontSize falls back to Large.
		if (mFontSize == null) {
			mFontSize = FontSize.Large;
		} else if (mFontSize == FontSize.Point) {
			// Point mode without a value falls back to Large; a given value is clamped to 4..100
			// points, so 2.5 becomes 4 and 120 becomes 100.
			if (committedParam.get("LWFontPointValue") != null) {
				mFontPointValue = (Float) committedParam.get("LWFontPointValue");
				if (mFontPointValue < 4f) {
					mFontPointValue = 4f;
				} else if (mFontPointValue > 100f) {
					mFontPointValue = 100f;
				}
			} else {
				mFontSize = FontSize.Large;
			}
		}
		Boolean isItalic = (Boolean)committedParam.get("LWFontItalic");
		if (isItalic != null) {
			mIsItalic = isItalic;
		}
		Boolean isBold = (Boolean)committedParam.get("LWFontBold");
		if (isBold != null) {
			mIsBold = isBold;
		}
		String textAlignmentStr = (String) committedParam.get("LWTextAlignment");
		mTextAlignment = Utils.getEnumValue(TextAlignment.class, textAlignmentStr);
		if (mTextAlignment == null) {
			mTextAlignment = TextAlignment.Left;
		}
		String lineBreakStr = (String) committedParam.get("LWLineBreakMode");
		mLineBreakMode = Utils.getEnumValue(LineBreakMode.class, lineBreakStr);
		if (mLineBreakMode == null) {
			mLineBreakMode = LineBreakMode.Reduction;
		}
		// A Point size is fixed, so Reduction, which shrinks text, becomes Clip; this check runs
		// after the default is applied, so the default Reduction is replaced as well.
		if (mFontSize == FontSize.Point && mLineBreakMode == LineBreakMode.Reduction) {
			mLineBreakMode = LineBreakMode.Clip;
		}
		String typeFaceStr = (String) committedParam.get("LWTypeFace");
		TypeFace tf = Utils.getEnumValue(TypeFace.class, typeFaceStr);
		if (tf == null) {
			tf = TypeFace.DEFAULT;
		}
		switch (tf) {
			case DEFAULT:
				mTypeface = Typeface.DEFAULT;
				break;
			case DEFAULTBOLD:
				mTypeface = Typeface.DEFAULT_BOLD;
				break;
			case MONOSPACE:
				mTypeface = Typeface.MONOSPACE;
				break;
			case SANSSERIF:
				mTypeface = Typeface.SANS_SERIF;
				break;
			case SERIF:
				mTypeface = Typeface.SERIF;
				break;
		}
	}
	@Override
	public void drawContent(Canvas canvas) {
		super.drawContent(canvas);
		RectF bounds = getContentBounds();

		// Bounds narrower or shorter than 1 px draw no text, only what the superclass draws.
		if (bounds.width() < getMinTextSize() ||
			bounds.height() < getMinTextSize()) {
			return;
		}
		String text = getStringContent();
		if (text == null) {
			return;
		}
		// String.split drops trailing empty strings, so "A\n" yields one line, while "" yields a
		// single empty line.
		List<String> textLines = Arrays.asList(text.split(NewLineExpression));
		// Clip and Stretch draw the same way; Stretch differs only in determineContentSize, which
		// widens the object to fit the text.
		switch (mLineBreakMode) {
			case Clip:
			case Stretch:
				drawSimpleText(canvas, textLines);
				break;
			case Paragraph:
				drawParagraphText(canvas, textLines);
				break;
			case Reduction:
				drawReductionText(canvas, textLines);
				break;
		}
	}
	protected final TextAlignment getTextAlignment() {
		return mTextAlignment;
	}

	protected final LineBreakMode getLineBreakMode() {
		return mLineBreakMode;
	}

	protected void setLineBreakMode(LineBreakMode lineBreakMode) {
		mLineBreakMode = lineBreakMode;
	}

	@Override
	protected RectF getContentBounds() {
		RectF r = getBounds();
		// The border inset is capped at the rect's size and split between both sides; for example,
		// a border of 8 on a 100x20 rect insets 4 per side and leaves 92x12.
		float margins = getBorderArea(getTapeWidth());
		float insetX = Math.min(margins, r.width());
		float insetY = Math.min(margins, r.height());
		r.inset(insetX / 2, insetY / 2);
		return r;
	}

	@Override
	protected SizeF determineContentSize() {
		SizeF size = getContentSize();
		// resize bounds
		if (mLineBreakMode == LineBreakMode.Stretch) {
			String text = getStringContent();
			if (text != null) {
				Paint textPaint = getTextPaint();
				String [] textLines = text.split(NewLineExpression);
				// This matches drawSimpleText's per-line size, so the measured width is the width
				// that gets drawn; a base of 30 with 3 lines gives 10.
				float textSize = textPaint.getTextSize() / textLines.length;
				textSize = Math.max(textSize, getMinTextSize());
				textPaint.setTextSize(textSize);
				float borderArea = getBorderArea(getTapeWidth());
				float textHeight = textPaint.descent() - textPaint.ascent();
				float textSkewOffset = (textHeight * getSkewOffsetRate());
				// The bold allowance is doubled here, while getTextWidth adds it only once.
				float textBoldOffset = (textHeight * getBoldOffsetRate()) * 2;
				for (String textLine : textLines) {
					// Each line's width adds the border on both sides plus the italic and bold
					// allowances; the widest line wins, and the width never shrinks below its
					// original value.
					float width = textPaint.measureText(textLine) + borderArea * 2 + textSkewOffset + textBoldOffset;
					size.width = Math.max(size.width, width);
				}
			}
		}
		return size;
	}

	protected Paint getTextPaint() {
		float border = getBorderArea(getTapeWidth());
		SizeF contentSize = getContentSize();
		// Large uses the full inner height; Medium divides it by √2 and Small by 2, so an inner
		// height of 40 gives about 28.3 or 20.
		float textSize = contentSize.height - border * 2;
		switch (mFontSize) {
			case Medium:
				textSize = textSize / (float)Math.sqrt(2);
				break;
			case Small:
				textSize = textSize / 2;
				break;
			case Point:
				if(mFontPointValue!=null){
					// Converts points to pixels; for example, 12 pt at 360 dpi gives 12 × 4/3 ×
					// 360 / 72 = 80.
					textSize = mFontPointValue * (4f / 3) * getResolution() / PointPerInch;
				}
				break;
		}
		// A non-positive size, such as when the border exceeds the content height, becomes 1;
		// otherwise the size is fitted so that a full line height fits.
		textSize = (textSize > 0) ?
			getTextSize(textSize, mIsBold, mTypeface) :
			getMinTextSize();
		Paint textPaint = new Paint();
		textPaint.setTextSize(textSize);
		textPaint.setTextSkewX(mIsItalic ? ItalicTextSkew : 0f);
		textPaint.setFakeBoldText(mIsBold);
		textPaint.setTypeface(mTypeface);
		return textPaint;
	}

	/**
	 * Shrinks the size in 2.5% steps until the line height (descent − ascent) is no larger than
	 * baseHeight; if size 40 gives a height of 46, it tries 39, then 38.025, and so on.
	 */
	private float getTextSize(float baseHeight, boolean isBold, Typeface typeface) {
		Paint paint = new Paint();
		paint.setFakeBoldText(isBold);
		paint.setTypeface(typeface);

		float textSize = baseHeight;
		paint.setTextSize(textSize);
		float textHeight = paint.descent() - paint.ascent();

		while (textHeight > baseHeight) {
			textSize *= 0.975f;
			paint.setTextSize(textSize);
			textHeight = paint.descent() - paint.ascent();
		}
		return textSize;
	}

	private void drawSimpleText(Canvas canvas, List<String> textLines) {
		// resize font
		Paint textPaint = getTextPaint();
		// Each line gets an equal share of the one-line size, floored at 1.
		float textSize = textPaint.getTextSize() / textLines.size();
		textSize = Math.max(textSize, getMinTextSize());
		textPaint.setTextSize(textSize);
		drawTextLines(canvas, textLines, textPaint);
	}

	private void drawParagraphText(Canvas canvas, List<String> textLines) {
		// resize font
		Paint textPaint = getTextPaint();
		int lineCount = textLines.size();
		float textSize = textPaint.getTextSize() / lineCount;
		textPaint.setTextSize(textSize);

		float height = getParagraphTextHeight(textLines, textPaint);
		RectF bounds = getTextBounds(textPaint);
		float min = getMinTextSize();
		// change font size so as to fit to bounding rect.
		while (height > bounds.height() && textSize >= min) {
			textSize *= 0.975f;
			textPaint.setTextSize(textSize);
			height = getParagraphTextHeight(textLines, textPaint);
		}
		// The loop can leave the size just under 1, so it is clamped back to the minimum.
		textSize = Math.max(textSize, min);
		textPaint.setTextSize(textSize);
		// The text is wrapped at the final size, so the drawn rows match the measured height.
		List<String> list = splitParagraphText(textLines, textPaint);
		drawTextLines(canvas, list, textPaint);
	}

	private void drawReductionText(Canvas canvas, List<String> textLines) {
		// resize font
		Paint textPaint = getTextPaint();
		int lineCount = textLines.size();
		float textSize = textPaint.getTextSize() / lineCount;
		textPaint.setTextSize(textSize);
		SizeF size = getReductionTextSize(textLines, textPaint);
		float min = getMinTextSize();
		RectF bounds = getTextBounds(textPaint);
		// change font size so as to fit to bounding rect.
		while ((size.height > bounds.height() || size.width > bounds.width()) && textSize >= min) {
			textSize *= 0.975f;
			textPaint.setTextSize(textSize);
			size = getReductionTextSize(textLines, textPaint);
		}
		textSize = Math.max(textSize, min);
		textPaint.setTextSize(textSize);
		drawTextLines(canvas, textLines, textPaint);
	}

	private float getMinTextSize() {
		return 1f;
	}

	/**
	 * Adds one text size of height per wrapped row; breakText's count is forced to at least 1, so
	 * a glyph wider than the bounds still advances and the loop ends. An empty line counts as one
	 * row.
	 */
	private float getParagraphTextHeight(List<String> textLines, Paint textPaint) {
		float height = 0;
		RectF bounds = getTextBounds(textPaint);
		for (String text : textLines) {
			int measured = Math.max(1, textPaint.breakText(text, true, bounds.width(), null));
			height += textPaint.getTextSize();
			while (measured < text.length()) {
				String sub = text.substring(measured);
				measured += Math.max(1, textPaint.breakText(sub, true, bounds.width(), null));
				height += textPaint.getTextSize();
			}
		}
		return height;
	}

	/**
	 * Unlike getParagraphTextHeight, an empty source line adds no rows here, so blank lines vanish
	 * in Paragraph mode.
	 */
	private List<String> splitParagraphText(List<String> textLines, Paint textPaint) {
		List<String> list = new ArrayList<String>();
		RectF bounds = getTextBounds(textPaint);
		for (String line : textLines) {
			String str = line;
			while (str.length() > 0) {
				int measured = Math.max(1, textPaint.breakText(str, true, bounds.width(), null));
				list.add(str.substring(0, measured));
				str = str.substring(measured);
			}
		}
		return list;
	}

	protected void drawTextLines(Canvas canvas, List<String> textLines, Paint textPaint) {
		RectF rectf = getTextBounds(textPaint);
		canvas.save();
		RectF clip = getContentBounds();
		canvas.clipRect(clip);

		// Rows are spread evenly over the bounds height but never closer than the text size; for
		// example, height 60 with 3 rows and size 15 gives 20, while 6 rows gives 15 and the lower
		// rows fall outside the clip.
		float ly = Math.max(rectf.height() / textLines.size(), textPaint.getTextSize());

		// ty is the midpoint of ascent and descent; subtracting it centres the glyphs vertically
		// on the middle of each row.
		float ty = (textPaint.ascent() + textPaint.descent()) / 2;
		float nextY = rectf.top + ly / 2 - ty;

		float maxTapeLength = getMaxTapeLength();
		// Called here only for its rotation degree; a non-zero degree rotates the whole block
		// around the centre of the text bounds.
		SizeF size = determineContentSize();
		if (size.degree != 0) {
			float degree = size.degree;
			float cx = (rectf.right + rectf.left) / 2;
			float by = (rectf.top + rectf.bottom) / 2;
			canvas.rotate(degree, cx, by);
		}

		for (String text : textLines) {
			float offset = 0;
			if (mTextAlignment == TextAlignment.Center) {
				// Alignment uses the width with the italic and bold allowances included; the
				// offset turns negative when the text is wider than the bounds.
				offset = (rectf.width() - getTextWidth(text, textPaint)) / 2;
			} else if (mTextAlignment == TextAlignment.Right) {
				offset = rectf.width() - getTextWidth(text, textPaint);
			}
			// Draws the characters that fit within the maximum tape length plus one, capped at the
			// line length; for example, if 7 of 10 characters fit, 8 are drawn.
			int nb = textPaint.breakText(text, true, maxTapeLength, null) + 1;
			if (nb > text.length())
				nb = text.length();
			canvas.drawText(text, 0, nb, rectf.left + offset, nextY, textPaint);
			nextY += ly;
		}
		canvas.restore();
	}

	protected RectF getTextBounds(Paint textPaint) {
		RectF rectf = getContentBounds();
		if (textPaint != null) {
			float rate = getSkewOffsetRate();
			// Narrows the bounds by the italic slant, using the descent on the left and the ascent
			// on the right, then by the bold growth on both sides.
			rectf.left += textPaint.descent() * rate;
			rectf.right -= -textPaint.ascent() * rate;
			float w = (textPaint.descent() - textPaint.ascent()) * getBoldOffsetRate();
			rectf.inset(w, 0);
		}
		return rectf;
	}

	private SizeF getReductionTextSize(List<String> textLines, Paint textPaint) {
		SizeF size = new SizeF();
		// Height is estimated as text size × line count, not from the font's full line height.
		size.height = textPaint.getTextSize() * textLines.size();
		for (String text : textLines) {
			float len = getTextWidth(text, textPaint);
			size.width = Math.max(size.width, len);
		}
		return size;
	}

	protected float getTextWidth(String text, Paint textPaint) {
		float textHeight = textPaint.descent() - textPaint.ascent();
		float skewOffset = (textHeight * getSkewOffsetRate());
		float boldOffset = textHeight * getBoldOffsetRate();
		return textPaint.measureText(text) + skewOffset + boldOffset;
	}

	private float getSkewOffsetRate() {
		float skew = Math.abs(ItalicTextSkew);
		return mIsItalic ? skew : 0;
	}

	protected float getBoldOffsetRate() {
		// Bold text grows by 4% of the line height.
		return mIsBold ? 0.04f : 0;
	}
}
