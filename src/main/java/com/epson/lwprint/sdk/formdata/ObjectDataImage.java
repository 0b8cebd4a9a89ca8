/*
 * Reads binarization and alignment settings from the object's map, then in drawContent turns the
 * bitmap content into a black-only image that fits the content bounds and draws it with the chosen
 * horizontal alignment. Drawing calls the parent's drawContent first, then saves the canvas, clips
 * to the content bounds and restores at the end, so the clip and any rotation do not carry over to
 * later drawing. The threshold is read only when the mode is Threshold; the other modes never use
 * it.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintBitmapBinarizer;
import com.epson.lwprint.sdk.LWPrintTapeKind;

import java.util.Map;

public class ObjectDataImage extends ObjectData {

    /*
    JSON Example

    LWBinarizationMode : “LWBinarizationModeThreshold”   // String (enum), Binarization mode
        // Value - (LWBinarizationModeThreshold, LWBinarizationModeDither, LWBinarizationModeHalftone)
    LWBinarizationThreshold : 25.5 // Float, Range 0.255
    LWImageAlignment : “LWImageAlignmentLeft”  // String (enum), Align of image
        // Value - (LWImageAlignmentLeft, LWImageAlignmentCenter, LWImageAlignmentRight)

    */

    private BinarizationMode mBinarizationMode = BinarizationMode.Threshold;
    private ImageAlignment mAlignment = ImageAlignment.Left;
    /**
     * Default threshold, used when the mode is Threshold and the map has no
     * LWBinarizationThreshold entry.
     */
    private int mThreshold = 128; // 0~255

    public ObjectDataImage(Map<String, Object> objectInfo, Map<String, Object> contextInfo) {
        super(objectInfo, contextInfo);

        // get binarization mode
        String binarizationModeStr = (String)objectInfo.get("LWBinarizationMode");
        // The Threshold default is replaced only when the key is present.
        if(binarizationModeStr != null) {
            mBinarizationMode = Utils.getEnumValue(BinarizationMode.class, binarizationModeStr);
        }

        // get threshold for binarization
        if (mBinarizationMode == BinarizationMode.Threshold) {
            // The map value must be a Float; intValue truncates it, so 25.5 becomes 25.
            Float threshold = (Float) objectInfo.get("LWBinarizationThreshold");
            if (threshold != null) {
                mThreshold = threshold.intValue();
            }
        }

        // get alignment
        String imageAlignmentStr = (String)objectInfo.get("LWImageAlignment");
        if(imageAlignmentStr != null) {
            mAlignment = Utils.getEnumValue(ImageAlignment.class, imageAlignmentStr);
        }
    }

    // ObjectData

    @Override
    public void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        canvas.save();

        // get bounds from content frame
        RectF rect = getContentBounds();

        //clip rect for clipping
        canvas.clipRect(rect);

        // shrink 5%
        float inset = this.getBounds().height() * 0.05f;

        // Datacom drawing replaces the 5% inset with half the standard border width for the
        // current tape width.
        if (getDatacomFlg()) {
            // Datacom
            inset = getBorderWidth(LineThickness.Standard, getTapeWidth()) / 2f;
        }

        // no margin for tape kinds 210 to 215
        int tapeKind = getTapeKind();

        // Both end constants count as inside the excluded range, so only kinds strictly outside it
        // get the margin.
        if ((tapeKind < LWPrintTapeKind.BrDieCutSelfLam1) || (tapeKind > LWPrintTapeKind.BrDieCutHST2)) {
            // apply margin
            rect.inset(inset, inset);
        }

       // get bitmap for binarization
        Bitmap bitmap = getBitmapContent();

        if (bitmap != null) {
            // adjust rect by aspect ratio
            Matrix transform = new Matrix();

            // Fitting the bitmap's own rectangle into rect with CENTER keeps the aspect ratio; for
            // example, a 200x100 bitmap fit into a 100x100 rect maps to 100x50.
            RectF binarizedRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            transform.setRectToRect(binarizedRect, rect, Matrix.ScaleToFit.CENTER);
            transform.mapRect(binarizedRect);

            // The fitted size is rounded to whole pixels for the binarizer's output; for example,
            // 49.6 becomes 50.
            int w = (int)(binarizedRect.width() + 0.5f);
            int h = (int)(binarizedRect.height() + 0.5f);

            Bitmap binarizedBitmap = null;
            // deploy binarization algorithm
            switch (mBinarizationMode) {

                case Threshold:
                    binarizedBitmap = LWPrintBitmapBinarizer.convertByThreshold(bitmap, w, h, Color.BLACK, mThreshold);
                    break;

                case Dither:
                    binarizedBitmap = LWPrintBitmapBinarizer.convertByDither(bitmap, w, h, Color.BLACK);
                    break;

                case Halftone:
                    binarizedBitmap = LWPrintBitmapBinarizer.convertByScreen(bitmap, w, h, Color.BLACK);
                    break;
            }

            // If the binarizer returns null, nothing is drawn, but the canvas is still restored
            // below.
            if (binarizedBitmap != null) {

                // apply alignment
                RectF imageRect = new RectF();
                imageRect.left = rect.left;
                // The image is always centered vertically and starts at the left edge. Center and
                // Right shift it horizontally, and Left keeps it in place; for example, with rect
                // width 100 and bitmap width 50, Center shifts it by 25 and Right by 50.
                imageRect.top = rect.top  + (rect.height() - binarizedBitmap.getHeight()) / 2.f;
                imageRect.right = imageRect.left + binarizedBitmap.getWidth();
                imageRect.bottom = imageRect.top + binarizedBitmap.getHeight();

                switch (mAlignment) {

                    case Center:
                        imageRect.offset((rect.width() - binarizedBitmap.getWidth()) / 2.f, 0);
                        break;

                    case Right:
                        imageRect.offset(rect.width() - binarizedBitmap.getWidth(), 0);
                        break;
                }

                // make action rect for image
                Rect src = new Rect(0, 0, binarizedBitmap.getWidth(), binarizedBitmap.getHeight());

                // draw binarized image on canvas
                Paint paint = new Paint();
                paint.setAntiAlias(false);

                // Only the rotation angle of this size is used; rotating about the image center
                // turns the image in place.
                SizeF determinedSize = determineContentSize();
                if (determinedSize.degree != 0 ) {
                    // rotate around image center
                    float degree = determinedSize.degree;
                    float baseX = (imageRect.right + imageRect.left) / 2.f;
                    float baseY = (imageRect.top + imageRect.bottom) / 2.f;
                    //rotate
                    canvas.rotate(degree, baseX, baseY);
                }

                // src covers the whole binarized bitmap and imageRect has the same size, so the
                // bitmap is drawn without scaling.
                canvas.drawBitmap(binarizedBitmap, src, imageRect, paint);

            }
        }

        canvas.restore();
    }

    /**
     * The content size is the configured size, not one derived from the bitmap.
     */
    protected SizeF determineContentSize() {
        return getContentSize();
    }

}
