/*
 * Acts as the outer frame: it lays out children as ObjectDataFrame does, then draws a border
 * around its own bounds on top of the children. Its width follows the configured content width
 * unless LWTapeLengthAuto is true, in which case the children's layout decides it; its height is
 * never less than the configured height. It turns off stretching of the last child and marks a
 * lone child that is not a plain frame as single content, which ObjectDataQRCode.getBorderArea
 * reads when expanding.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;

import java.util.Map;

public class ObjectDataSecondFrame extends ObjectDataFrame{

    /**
     * Stays false unless the map holds a Boolean under LWTapeLengthAuto.
     */
    private boolean mTapeLengthAuto = false;

    /*
    LWTapeLengthAuto : false   // Boolean, Flag that tape label size is automatically set by content size
    */

    public ObjectDataSecondFrame(Map<String, Object> objectInfo, Map<String, Object> contextInfo, ObjectDataFactory factory) {
        super(objectInfo, contextInfo, factory);

        // get auto-length tape flag
        Boolean tapeLengthAuto = (Boolean)objectInfo.get("LWTapeLengthAuto");
        if (tapeLengthAuto != null) {
            mTapeLengthAuto = tapeLengthAuto;
        }

        // mark a lone child that is not a plain frame as single content
        if(mChildren.size() == 1){
            ObjectData childObj = mChildren.get(0);
            // The exact class comparison means subclasses of ObjectDataFrame, including
            // ObjectDataSecondFrame, are marked, but a plain ObjectDataFrame is not.
            if(!childObj.getClass().equals(ObjectDataFrame.class)){
                childObj.isSingleContent = true;
            }
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Children and the frame's own content are drawn first, so the border is painted over
        // them.
        super.drawContent(canvas);

        BorderType borderType = getBorderType();

        if (borderType == BorderType.None) {
            // no border
            return;
        }

        // draw Border size
        RectF bounds = getBounds();
        // Zero-size bounds draw no border.
        if (bounds.width() == 0 || bounds.height() == 0) {
            return;
        }

        float width = getBorderWidth(getLineThickness(), getTapeWidth());
        Paint paint = new Paint();

        if (getLineStyle() == LineStyle.Dotted) {
            // Dash and gap lengths scale with the height; for example, at height 100 the dashes
            // are 10 and the gaps are 20.
            float interval1 = 5 * bounds.height() * 0.02f;
            float interval2 = 5 * bounds.height() * 0.04f;
            PathEffect effect = new DashPathEffect(new float[]{interval1, interval2}, 0);
            paint.setPathEffect(effect);
        }

        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);
        // SQUARE caps extend each line by half its width, which closes the corners where vertical
        // and horizontal edges meet.
        paint.setStrokeCap(Paint.Cap.SQUARE);

        // clear border area with white first
        Paint paintClear = new Paint();
        paintClear.setStrokeWidth(width);
        paintClear.setColor(Color.WHITE);
        paintClear.setStyle(Paint.Style.FILL);
        paintClear.setStrokeCap(Paint.Cap.SQUARE);

        // All four edges are painted white at the border width, whatever the border type, so
        // content under every edge is cleared before the chosen sides are stroked.
        canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, paintClear);
        canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, paintClear);
        canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, paintClear);
        canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, paintClear);

        switch (borderType) {

            case Square:
                canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, paint);
                canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, paint);
                canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, paint);
                canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, paint);
                break;

            case LeftRight:
                canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, paint);
                canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, paint);
                break;

            case TopBottom:
                canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, paint);
                canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, paint);
                break;

            case Top:
                canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, paint);
                break;

            case Bottom:
                canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, paint);
                break;

            case Left:
                canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, paint);
                break;

            case Right:
                canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, paint);
                break;

            case Round:
                // The corner radius is 10% of the height; for example, 4 at a height of 40.
                float rad = bounds.height() * 0.1f;
                canvas.drawRoundRect(bounds, rad, rad, paint);
                break;

        }
    }

    protected SizeF determineContentSize(){
        SizeF determinedSize = super.determineContentSize();

        // keep configured width unless tape length is automatic
        SizeF contentSize = getContentSize();
        // With automatic length the width from the children's layout stands; otherwise the
        // configured width replaces it, whether that is larger or smaller.
        if (!mTapeLengthAuto) {
            determinedSize.width = contentSize.width;
        }
        determinedSize.height = Math.max(determinedSize.height, contentSize.height);

        return determinedSize;
    }
    
    /**
     * The last child keeps its own determined extent instead of being stretched to the frame's far
     * edge.
     */
    protected boolean adjustsBoundsOfLastChild(){
        return false;
    }

}
