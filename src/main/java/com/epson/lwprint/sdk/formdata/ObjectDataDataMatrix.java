/*
 * Draws a Data Matrix code for one form object. The constructor reads a shape and a prefix from
 * the object map, with defaults. drawContent builds the code bitmap through
 * LWPrintDataMatrix.makeCode, enlarges it toward the content area, centres it and turns it by the
 * content rotation. determineContentSize keeps the size the base class gives.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintDataMatrix;
import com.epson.lwprint.sdk.LWPrintLogger;

import java.util.Map;

public class ObjectDataDataMatrix extends ObjectData {
  /**
   * Both fields are always set by the constructor. Their names are passed to the LWPrintDataMatrix
   * valueOf calls, which throw IllegalArgumentException for a name that enum does not have.
   */
  private DataMatrixShape mShape;
  private DataMatrixPrefix mPrefix;

  public ObjectDataDataMatrix(Map<String, Object> objectInfo, Map<String, Object> contextInfo) {
    super(objectInfo, contextInfo);

    /* Shape */
    String shapeStr = (String) objectInfo.get("LWDataMatrixShape");
    mShape = Utils.getEnumValue(ObjectData.DataMatrixShape.class, shapeStr);
    // An absent or unrecognised shape becomes Square.
    if (mShape == null) {
      mShape = ObjectData.DataMatrixShape.Square;
    }

    /* Prefix */
    String prefixStr = (String) objectInfo.get("LWDataMatrixPrefix");
    mPrefix = Utils.getEnumValue(ObjectData.DataMatrixPrefix.class, prefixStr);
    // An absent or unrecognised prefix becomes None.
    if (mPrefix == null) {
      mPrefix = ObjectData.DataMatrixPrefix.None;
    }

  }

  @Override
  public void drawContent(Canvas canvas) {
    super.drawContent(canvas);

    // Paired with the restore at the end, so both the clip and any rotation below are undone
    // before the next object is drawn.
    canvas.save();

    RectF contentRect = getContentBounds();
    canvas.clipRect(contentRect);

    String content = getStringContent();
    if (content != null) {
      Bitmap bitmap = LWPrintDataMatrix.makeCode(content.getBytes(),
        LWPrintDataMatrix.ShapeType.valueOf(mShape.name()),
        LWPrintDataMatrix.PrefixType.valueOf(mPrefix.name()),
          1);

      if (bitmap != null) {
        LWPrintLogger.d("<DataMatrix> Bitmap.width:" + bitmap.getWidth() +
                " Bitmap.height:" +bitmap.getHeight());

        // The rotation angle is read from the content size, and the scaling and rotation below
        // depend on it.
        ObjectData.SizeF contentSize = determineContentSize();
        // For content rotated by 90 or 270 degrees, the printable area's width and height are swapped.
        float scale = 1.0F;
        float scalew = 1.0F;
        float printableAreaHeight= contentRect.height();
        float printableAreaWidth= contentRect.width();
        if ( contentSize.degree == 90 || contentSize.degree == 270 ){
          printableAreaHeight = contentRect.width();
          printableAreaWidth = contentRect.height();
        }

        // Each factor can only grow: a side already at least as large as the area (compared after
        // truncating the area to int) keeps factor 1. The code is therefore never shrunk, and an
        // oversize bitmap is cut by the clip.
        if( bitmap.getHeight() < (int) printableAreaHeight){
            scale = printableAreaHeight / bitmap.getHeight();
        }
        if( bitmap.getWidth() < (int) printableAreaWidth){
            scalew = printableAreaWidth / bitmap.getWidth();
        }
        // The smaller factor keeps the aspect ratio and fits both sides. A 20x20 bitmap in a
        // 100x60 area gives factors 3 and 5, so 3 and a 60x60 result. If either side is oversize,
        // the result is 1.
        scale = Math.min(scale, scalew);
        LWPrintLogger.d("<DataMatrix> contentRect.top:" + contentRect.top + " contentRect.bottom:" + contentRect.bottom + " getBorderArea:" + getBorderArea(getTapeWidth()));
        LWPrintLogger.d("<DataMatrix> scale:" + scale + " printableAreaHeight:" + printableAreaHeight);
        // Filtering is off, so pixels are copied by nearest neighbour when the code is enlarged.
        // The sizes truncate to int, and the source bitmap is recycled right after.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), false);
        bitmap.recycle();
        bitmap = null;

        int bitmapWidth = scaledBitmap.getWidth();
        int bitmapHeight = scaledBitmap.getHeight();
        LWPrintLogger.d("<DataMatrix> scaledBitmap.width:" + bitmapWidth + " scaledBitmap.height:" + bitmapHeight);
        Rect srcRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        // The bitmap is centred in the unrotated content rect with int truncation; e.g. a 60-wide
        // bitmap in a rect from 10 to 110 starts at 10 + 40/2 = 30.
        int left = (int) (contentRect.left + (contentRect.width() - bitmapWidth) / 2.0f);
        int top = (int) (contentRect.top + (contentRect.height() - bitmapHeight) / 2.0f);
        RectF destRect = new RectF(left, top, left + bitmapWidth, top + bitmapHeight);
        Paint paint = new Paint();
        LWPrintLogger.d("<DataMatrix> destRect.left:" + left + " destRect.top:" + top + " destRect.width:" + (left + bitmapWidth) + " destRect.height:" + (top + bitmapHeight));
        // Only nonzero multiples of 90 turn the canvas, about the bitmap's own centre, so it stays
        // centred after the turn; other angles draw unrotated.
        if (contentSize.degree != 0 && (contentSize.degree % 90) == 0) {
          float degreeF = contentSize.degree;
          float x = (destRect.right + destRect.left) / 2.0F;
          float y = (destRect.top + destRect.bottom) / 2.0F;
          canvas.rotate(degreeF, x, y);
        }
        canvas.drawBitmap(scaledBitmap, srcRect, destRect, paint);
      }
    }
    canvas.restore();
  }

  /**
   * Adds no sizing of its own: layout uses the base class content size as is.
   */
  @Override
  protected ObjectData.SizeF determineContentSize() {
    return getContentSize();
  }
}
