package com.epson.lwprint.sdk.formdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.epson.lwprint.sdk.LWPrintQRCode;
import com.epson.lwprint.sdk.LWPrintTapeWidth;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * QR code object: encodes the string content with the chosen charset and draws the code centered
 * in the content bounds.
 */
public class ObjectDataQRCode extends ObjectData {

    /*
    JSON Example

    LWQRCorrectQualityType : “LWQRCorrectQualityTypeMiddle”    // String (enum QRCorrectQualityType)
        // Levels quality of QR Code
        // Value - (LWQRCorrectQualityTypeLow, LWQRCorrectQualityTypeMiddle, LWQRCorrectQualityTypeHigh, LWQRCorrectQualityTypeHighest)
    LWQREncodeType : “LWQREncodeTypeUTF8”  // String (enum QREncodeType)
        // Encode type used when input string to QR Code
        // Value - (LWQREncodeTypeUTF8, LWQREncodeTypeShiftJIS, LWQREncodeTypeWindows1252)

    */

    private QRCorrectQualityType mQualityType;
    private QREncodeType mEncodeType;

    private String mQRCodeSize;

    public ObjectDataQRCode(Map<String, Object> objectInfo, Map<String, Object> contextInfo) {
        super(objectInfo, contextInfo);

        // get quality type
        String typeStr = (String)objectInfo.get("LWQRCorrectQualityType");
        mQualityType = Utils.getEnumValue(QRCorrectQualityType.class, typeStr);
        if (mQualityType == null) {
            // default quality type
            mQualityType = QRCorrectQualityType.Middle;
        }

        // get encode type
        String encodeStr = (String)objectInfo.get("LWQREncodeType");
        mEncodeType = Utils.getEnumValue(QREncodeType.class, encodeStr);
        if (mEncodeType == null) {
            // default encode type
            mEncodeType = QREncodeType.UTF8;
        }

        //LWQRCodeSize
        mQRCodeSize = (String)objectInfo.get("LWQRCodeSize");
        // Any value other than "LWQRCodeSizeLarge", including this default, passes true as the
        // last argument of makeCodePrivate.
        if (mQRCodeSize == null) {
            // default QR code size
            mQRCodeSize = "LWQRCodeSizeStandard";
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        canvas.save();

        // get bounds from content frame
        RectF rect = getContentBounds();

        // get encode type
        String encoding = null;
        // Java charset names used by getBytes and new String below.
        switch (mEncodeType) {
            case ShiftJIS:
                encoding = "Shift_JIS";
                break;

            case Windows1252:
                encoding = "Windows-1252";
                break;

            case UTF8:
                encoding = "UTF-8";
                break;
        }

        // get text
        String text = getStringContent();

        if (text != null) {

            // encode text for QR code
            try {

                // encode
                byte[] code = text.getBytes(encoding);
                // check that the text survives the encoding round trip
                String codeStr = new String(code, encoding);
                // Characters the charset cannot represent are replaced during encoding, so the
                // decoded text differs. In that case nothing is drawn rather than a code with
                // altered data.
                if (TextUtils.equals(text, codeStr)) {
                    // get maximum QR Code size
                    int maxSize = (int)Math.min(rect.width(), rect.height());

                    // make QR code bitmap
                    Bitmap qrcode = LWPrintQRCode.makeCodePrivate(code,
                            maxSize,
                            LWPrintQRCode.DataCorrectQuality.valueOf(mQualityType.name()),
                            false,
                            !mQRCodeSize.equals("LWQRCodeSizeLarge"));

                    if (qrcode != null) {
                        // get bitmap size
                        int w = qrcode.getWidth();
                        int h = qrcode.getHeight();

                        // center align square
                        Rect src = new Rect(0, 0, w, h);
                        // The code is drawn at its bitmap size, centered both ways, without
                        // scaling.
                        float left = rect.left + (rect.width() - w) / 2.f;
                        float top = rect.top + (rect.height() - h) / 2.f;
                        RectF dst = new RectF(left, top, left + w, top + h);

                        // draw QR code bitmap on canvas
                        Paint paint = new Paint();

                        // Determined rotation
                        SizeF determinedSize = determineContentSize();
                        // Only multiples of 90 rotate the code, e.g. 45 is ignored, so the modules
                        // stay axis-aligned.
                        if (determinedSize.degree != 0 && determinedSize.degree % 90 == 0) {
                            // rotate around code center by multiples of 90 degrees
                            float degree = determinedSize.degree;
                            float baseX = (dst.right + dst.left) / 2.f;
                            float baseY = (dst.top + dst.bottom) / 2.f;
                            //rotate
                            canvas.rotate(degree, baseX, baseY);
                        }

                        canvas.drawBitmap(qrcode, src, dst, paint);
                    }
                }
            }
            catch (UnsupportedEncodingException e) {
                // An unsupported charset draws nothing. The exception is only logged.
                e.printStackTrace();
            }
        }

        canvas.restore();
    }

    protected SizeF determineContentSize() {
        return getContentSize();
    }

    /**
     * Border area starts from the Bold border width. In Expand mode a single content gets a
     * negative area, divided by 2.5 when tapeWidth is 1 and by 2 otherwise. Other content gets
     * half. A width of 10 gives -4, -5 or 5.
     */
    protected float getBorderArea(int tapeWidth) {

        float borderArea = getBorderWidth(LineThickness.Bold, tapeWidth);

        // adjust border area when expanding
        if (drawAreaType == DrawAreaType.Expand) {
            if (isSingleContent) {
                // single content
                if (LWPrintTapeWidth.Normal_4mm == tapeWidth) {
                    borderArea = -(borderArea / 2.5f);
                } else {
                    borderArea = -(borderArea / 2f);
                }
            } else {
                borderArea = borderArea / 2f;
            }
        }

        return borderArea;
    }

}
