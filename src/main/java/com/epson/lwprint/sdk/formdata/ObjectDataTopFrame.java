/*
 * Builds the outermost frame of a tape layout. It converts length and margin settings given in
 * inches or millimetres into device pixels, and takes the printable height from product
 * information, with a fixed area for die-cut tape kinds. It then creates one
 * ObjectDataSecondFrame, whose base width and height are derived from those values. setPage
 * updates the second frame first and then sizes this frame, and setBounds places the second frame
 * after the left margin. drawContent draws the second frame and then paints white bands over both
 * margins.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintDataProvider;
import com.epson.lwprint.sdk.LWPrintProductInformation;
import com.epson.lwprint.sdk.LWPrintTapeKind;

import java.util.HashMap;
import java.util.Map;

public class ObjectDataTopFrame extends ObjectData {
	private Margins mMargins;
	private float mLength = 0;
	private float mPrintableArea;
	private float mMarginsValue;
	private boolean mTapeLengthAuto = false;
	private ObjectDataSecondFrame mSecondFrame;

	public ObjectDataTopFrame(Map<String, Object> committedParam, Map<String, Object> inheritParam, LWPrintDataProvider dataProvider) {
		super(committedParam, inheritParam);
		int resolution = getResolution();
		Boolean autolen = (Boolean)committedParam.get("LWTapeLengthAuto");
		if (autolen != null) {
			mTapeLengthAuto = autolen;
		}
		Float len = (Float)committedParam.get("LWLengthInch");
		Float lenmm = (Float)committedParam.get("LWLengthMM");
		// The millimetre value is applied last, so it wins when both are set; at 360 dpi, 2 in and
		// 50.8 mm both give 720 px.
		if (len != null) {
			mLength = len * resolution;
		}
		if (lenmm != null) {
			mLength = (lenmm / 25.4f) * resolution;
		}

		int tapeWidth = getTapeWidth();
		int model = getModelNumber();
		mPrintableArea = LWPrintProductInformation.getPrintableSize(tapeWidth, resolution, model);
		int tapeKind = getTapeKind();
		// Tape kinds in this die-cut range use a fixed printable area; further down they also get
		// zero margins and no white bands.
		if (tapeKind >= LWPrintTapeKind.BrDieCutSelfLam1 && tapeKind <= LWPrintTapeKind.BrDieCutHST2) {
			mPrintableArea = LWPrintProductInformation.DIE_CUT_AREA;
		}

		String marginsStr = (String)committedParam.get("LWMargins");
		mMargins = Utils.getEnumValue(Margins.class, marginsStr);
		if (mMargins == null) {
			mMargins = Margins.Standard;
		}
		Float margins = (Float)committedParam.get("LWMarginsValue");
		if (margins == null) {
			margins = 0f;
		}
		// At 360 dpi these are about 14.2, 141.7 and 297.6 px, for 1, 10 and 21 mm.
		float marginsMin = (1/25.4f) * resolution;
		float marginsStandard = (10/25.4f) * resolution;
		float marginsMax = (21/25.4f) * resolution;
		switch (mMargins) {
			case Minimum:
				mMarginsValue = marginsMin;
				break;
			case Large:
				mMarginsValue = marginsMax;
				break;
			case NumberInch:
				mMarginsValue = margins * resolution;
				break;
			case NumberMM:
				mMarginsValue = (margins / 25.4f) * resolution;
				break;
			case Standard:
			default:
				mMarginsValue = marginsStandard;
				break;
		}
		// A custom value outside 1..21 mm, such as 30 mm, reverts to the standard margin.
		if (mMarginsValue < marginsMin || marginsMax < mMarginsValue) {
			mMarginsValue = marginsStandard;
		}
		if (tapeKind >= LWPrintTapeKind.BrDieCutSelfLam1 && tapeKind <= LWPrintTapeKind.BrDieCutHST2) {
			mMarginsValue = 0;
		}
		// The length never falls below a single margin.
		if (mLength < mMarginsValue) {
			mLength = mMarginsValue;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// inheritParam is copied, so the second frame gets the inherited values plus four
		// overrides without the caller's map being changed.
		if (inheritParam != null) {
			map.putAll(inheritParam);
		}
		float lineWidth = getBorderArea(getTapeWidth());
		// The inner width is the length minus both margins and the border, floored at 0; for
		// example, 720 − 2 × 141.7 − 4 ≈ 432.6.
		float processedHorizontalLength = mLength - (mMarginsValue * 2) - lineWidth;
		if (processedHorizontalLength < 0)
			processedHorizontalLength = 0;
		map.put("ObjectParameterBaseWidth", processedHorizontalLength);
		float processedVerticalHeight = mPrintableArea - lineWidth;
		if (processedVerticalHeight < 0)
			processedVerticalHeight = 0;
		map.put("ObjectParameterBaseHeight", processedVerticalHeight);
		map.put("ObjectParameterSizeMode", getFrameSizeMode());
		map.put("ObjectParameterShowFrame", true);
		ObjectDataFactory factory = new ObjectDataFactory(dataProvider);
		mSecondFrame = new ObjectDataSecondFrame(committedParam, map, factory);
		mSecondFrame.setParentDrawAreaType(drawAreaType);
	}

	public RectF getCurrentBounds() {
		return getBounds();
	}

	public float getMarginsValue() {
		return mMarginsValue;
	}

	@Override
	public void setPage(int pageNumber) {
		// The second frame is paged first, so its size reflects the new page when
		// determineContentSize reads it.
		mSecondFrame.setPage(pageNumber);
		super.setPage(pageNumber);

		SizeF size = getDeterminedContentSize();
		// This goes through the setBounds override, which also places the second frame.
		setBounds(new RectF(0, 0, size.width, size.height));
	}

	protected SizeF determineContentSize() {
		SizeF secondFrameSize = mSecondFrame.getDeterminedContentSize();
		SizeF size = new SizeF();
		size.height = mPrintableArea;
		// With automatic length the frame wraps the second frame plus the border and both margins;
		// otherwise it uses the fixed length. Either way, the width is capped at the maximum tape
		// length.
		if (mTapeLengthAuto == true) {
			float lineWidth = getBorderArea(getTapeWidth());
			size.width = lineWidth + mMarginsValue * 2 + secondFrameSize.width;
		} else {
			size.width = mLength;
		}
		size.width = Math.min(size.width, getMaxTapeLength());
		return size;
	}

	@Override
	protected void setBounds(RectF bounds) {
		super.setBounds(bounds);

		float lineWidth = getBorderArea(getTapeWidth());
		float left = lineWidth / 2 + mMarginsValue;
		float top = lineWidth / 2;
		SizeF size = mSecondFrame.getDeterminedContentSize();
		// The second frame starts half a border in and after the left margin, and its height is
		// reduced by 1 px.
		RectF secondBounds = new RectF(left, top, left + size.width, top + size.height - 1);
		mSecondFrame.setBounds(secondBounds);
	}

	@Override
	public void drawContent(Canvas canvas) {
		if (mSecondFrame != null) {
			mSecondFrame.drawContent(canvas);
		}
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		int tapeKind = getTapeKind();
		// For tape that is not die-cut, white rectangles are drawn after the second frame, so they
		// cover anything it drew inside the margins.
		if (tapeKind < LWPrintTapeKind.BrDieCutSelfLam1 || tapeKind > LWPrintTapeKind.BrDieCutHST2) {
			RectF bounds = getBounds();
			RectF margins = new RectF(0, 0, mMarginsValue, bounds.height());
			canvas.drawRect(margins, paint);
			margins = new RectF(bounds.width() - mMarginsValue, 0, bounds.width(), bounds.height());
			canvas.drawRect(margins, paint);
		}
	}
}
