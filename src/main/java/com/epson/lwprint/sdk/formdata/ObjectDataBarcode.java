/*
 * Turns one barcode entry of a form into a drawable object. The constructor reads the type, bar
 * width, thick-to-thin ratio, show-text, check-digit and stretch options from the object map, and
 * falls back to fixed defaults. drawContent and determineContentSize both pass those options and
 * the string content to LWPrintBarcode.makeCode to get a bitmap. Drawing centres that bitmap at
 * its own size, and sizing widens the content to fit it when stretch is on.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintBarcode;

import java.util.Map;

public class ObjectDataBarcode extends ObjectData {

  private BarcodeType mBarcodeType = BarcodeType.JAN13;
  private BarcodeWidth mBarcodeWidth = BarcodeWidth.Standard;
  private BarcodeRatio mBarcodeRatio = BarcodeRatio.Medium;
  private boolean mShowText = false;
  private boolean mCheckDigit = false;
  private boolean mStretch = false;

  public ObjectDataBarcode(Map<String, Object> objectInfo, Map<String, Object> contextInfo) {
    super(objectInfo, contextInfo);

    /* バーコードタイプ */
    String barcodeTypeStr = (String) objectInfo.get(ObjectDataConstants.LWBarcodeType);
    mBarcodeType = Utils.getEnumValue(BarcodeType.class, barcodeTypeStr);
    // An absent or unrecognised type falls back to JAN13, and EAN13 and EAN8 are folded into JAN13
    // and JAN8. The stored enum name is later passed to LWPrintBarcode.Type.valueOf, which throws
    // IllegalArgumentException if that enum has no constant of the same name.
    if (mBarcodeType == null) {
      mBarcodeType = BarcodeType.JAN13;
    } else if (mBarcodeType == BarcodeType.EAN13) {
      mBarcodeType = BarcodeType.JAN13;
    } else if (mBarcodeType == BarcodeType.EAN8) {
      mBarcodeType = BarcodeType.JAN8;
    }
    /* バーコードの幅 */
    String barcodeWidthStr = (String) objectInfo.get(ObjectDataConstants.LWBarcodeWidth);
    mBarcodeWidth = Utils.getEnumValue(BarcodeWidth.class, barcodeWidthStr);
    if (mBarcodeWidth == null) {
      mBarcodeWidth = BarcodeWidth.Standard;
    }
    /* 太い線と細い線の比率 */
    String barcodeRatioStr = (String) objectInfo.get(ObjectDataConstants.LWBarcodeRatio);
    mBarcodeRatio = Utils.getEnumValue(BarcodeRatio.class, barcodeRatioStr);
    if (mBarcodeRatio == null) {
      mBarcodeRatio = BarcodeRatio.Medium;
    }
    /* バーコード下に文字列を表示 */
    Boolean showText = (Boolean) objectInfo.get(ObjectDataConstants.LWBarcodeShowText);
    // The map value must be a Boolean or absent; any other type fails the cast above with
    // ClassCastException. The same holds for the two flags below.
    if (showText != null) {
      mShowText = showText;
    }
    /* チェックデジット */
    Boolean checkDigit = (Boolean) objectInfo.get(ObjectDataConstants.LWBarcodeCheckDigit);
    if (checkDigit != null) {
      mCheckDigit = checkDigit;
    }
    /* バーコードのサイズ伸ばす */
    Boolean stretch = (Boolean) objectInfo.get("LWBarcodeStretch");
    // Read under a literal key equal to ObjectDataConstants.LWBarcodeStretch; only
    // determineContentSize uses it.
    if (stretch != null) {
      mStretch = stretch;
    }
  }

  @Override
  public void drawContent(Canvas canvas) {
    super.drawContent(canvas);
    // Paired with the restore at the end, so the clip set below does not carry over to whatever is
    // drawn next on this canvas.
    canvas.save();

    RectF bounds = getBounds();
    RectF barcodeRect = getContentBounds();
    canvas.clipRect(barcodeRect);
    // Both insets come from the bounds height: with bounds 100 tall, 5 comes off each side and 10
    // off top and bottom, so content bounds also 100 tall ask makeCode for a code 80 units high
    // (rounded by the +0.5 cast).
    barcodeRect.inset(bounds.height() * 0.05f, bounds.height() * 0.1f);

    String codeStr = getStringContent();
    if (codeStr != null) {
      Bitmap bitmap = LWPrintBarcode.makeCode(codeStr.getBytes(),
              LWPrintBarcode.Type.valueOf(mBarcodeType.name()),
              LWPrintBarcode.Width.valueOf(mBarcodeWidth.name()),
              LWPrintBarcode.Ratio.valueOf(mBarcodeRatio.name()),
              mShowText, mCheckDigit, (int) (barcodeRect.height() + 0.5f), getResolution());
      if (bitmap != null) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        Rect srcRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        // The bitmap is drawn at its own pixel size, centred on the outer bounds and not the inset
        // rectangle; anything past the content bounds is cut by the clip.
        float left = bounds.left + (bounds.width() - bitmapWidth) / 2.0f;
        float top = bounds.top + (bounds.height() - bitmapHeight) / 2.0f;
        RectF destRect = new RectF(left, top, left + bitmapWidth, top + bitmapHeight);

        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, srcRect, destRect, paint);
      }
    }
    canvas.restore();
  }

  @Override
  protected SizeF determineContentSize() {
    /* コンテンツのサイズ */
    SizeF size = getContentSize();
    if (mStretch) {
      String codeStr = getStringContent();
      if (codeStr != null) {
        Bitmap bitmap = LWPrintBarcode.makeCode(codeStr.getBytes(),
                LWPrintBarcode.Type.valueOf(mBarcodeType.name()),
                LWPrintBarcode.Width.valueOf(mBarcodeWidth.name()),
                LWPrintBarcode.Ratio.valueOf(mBarcodeRatio.name()),
                mShowText, mCheckDigit, (int) (size.height + 0.5f), getResolution());
        if (bitmap != null) {
          // Width becomes the bitmap width plus 10%, e.g. 200 pixels gives 220; here the bitmap is
          // made at the full content height, without the inset drawContent uses. A null bitmap
          // sets width 0, while null content leaves the size as getContentSize returned it.
          size.width = bitmap.getWidth() * 1.1f;
        } else {
          size.width = 0f;
        }
      }
    }
    return size;
  }
}
