package com.epson.lwprint.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.epson.lwprint.sdk.LWPrintBarcode.Ratio;
import com.epson.lwprint.sdk.LWPrintBarcode.Type;
import com.epson.lwprint.sdk.LWPrintBarcode.Width;
import com.epson.lwprint.sdk.LWPrintDataMatrix.PrefixType;
import com.epson.lwprint.sdk.LWPrintDataMatrix.ShapeType;
import com.epson.lwprint.sdk.barcode.BarcodeGeneratorUPCE;
import com.epson.lwprint.sdk.formdata.ObjectDataConstants;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodesTest {

    /** The bitmap on white (the 2D codes leave their background transparent), each pixel scale x scale. */
    static BinaryBitmap onWhite(Bitmap bitmap, int scale) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale, false);
        int w = scaled.getWidth() + 16, h = scaled.getHeight() + 16;
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(scaled, 8, 8, null);
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
    }

    static Result decode(Bitmap bitmap, int scale, BarcodeFormat format) throws Exception {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(format));
        hints.put(DecodeHintType.TRY_HARDER, true);
        return new MultiFormatReader().decode(onWhite(bitmap, scale), hints);
    }

    @Test
    public void barcodesDecodeWithTheirCheckDigits() throws Exception {
        // type, data, width, ratio, check digit, resolution, format, decoded text (check digits: mod 10, UPC-E
        // by its UPC-A form, mod 16 for NW7 without the start/stop the reader drops, mod 43, mod 103 checked by the reader)
        Object[][] cases = {
            { Type.JAN13, "400638133393", Width.Small, Ratio.Medium, false, 180, BarcodeFormat.EAN_13, "4006381333931" },
            { Type.JAN8, "9638507", Width.Standard, Ratio.Medium, false, 360, BarcodeFormat.EAN_8, "96385074" },
            { Type.UPCA, "03600029145", Width.Large, Ratio.Medium, false, 180, BarcodeFormat.UPC_A, "036000291452" },
            { Type.UPCE, "123456", Width.Standard, Ratio.Medium, false, 360, BarcodeFormat.UPC_E, "01234565" },
            { Type.ITF, "1234567", Width.Standard, Ratio.Large, true, 360, BarcodeFormat.ITF, "12345670" },
            { Type.ITF, "12345", Width.Small, Ratio.Small, false, 180, BarcodeFormat.ITF, "012345" },
            { Type.NW7, "A1234B", Width.Large, Ratio.Small, true, 360, BarcodeFormat.CODABAR, "12345" },
            { Type.NW7, "C90-$12D", Width.Small, Ratio.Medium, false, 180, BarcodeFormat.CODABAR, "90-$12" },
            { Type.CODE39, "CODE39", Width.Standard, Ratio.Small, true, 180, BarcodeFormat.CODE_39, "CODE39W" },
            { Type.CODE39, "A-1 $/+%.", Width.Large, Ratio.Large, false, 360, BarcodeFormat.CODE_39, "A-1 $/+%." },
            { Type.CODE128, "Hello, World! 1234", Width.Small, Ratio.Medium, true, 180, BarcodeFormat.CODE_128, "Hello, World! 1234" },
            { Type.CODE128, "123456x1234567y12345", Width.Small, Ratio.Medium, false, 360, BarcodeFormat.CODE_128, "123456x1234567y12345" },
            { Type.CODE128, "AB\uc280", Width.Large, Ratio.Medium, false, 360, BarcodeFormat.CODE_128, null },
        };
        for (Object[] c : cases) {
            Bitmap bitmap = LWPrintBarcode.makeCode(((String) c[1]).getBytes(), (Type) c[0], (Width) c[2], (Ratio) c[3],
                    true, (Boolean) c[4], 100, (Integer) c[5]);
            if (c[7] == null) {
                assertNull(bitmap);
            } else {
                assertEquals(c[7], decode(bitmap, 1, (BarcodeFormat) c[6]).getText());
            }
        }
        assertNull(LWPrintBarcode.makeCode("40063813339A".getBytes(), Type.JAN13, Width.Small, Ratio.Medium, true, true, 100, 180));
    }

    @Test
    public void upceTextShowsItsCheckDigit() {
        final StringBuilder drawn = new StringBuilder();
        BarcodeGeneratorUPCE upce = new BarcodeGeneratorUPCE() {
            @Override
            protected void drawHRIText(Canvas canvas, String text, float size, float width, float module) {
                super.drawHRIText(new Canvas() {
                    @Override
                    public void drawText(String s, float x, float y, Paint paint) { drawn.append(s); }
                }, text, size, width, module);
            }
        };
        upce.setParameters("123456".getBytes(), Width.Standard, Ratio.Medium, true, false, 100, 360);
        upce.makeImage();
        assertEquals("01234565", drawn.toString());
    }

    @Test
    public void qrCodeKeepsTheBytesAtEachLevel() throws Exception {
        String[] charsets = { "UTF-8", "Shift_JIS", "windows-1252", "UTF-8" };
        for (LWPrintQRCode.DataCorrectQuality quality : LWPrintQRCode.DataCorrectQuality.values()) {
            byte[] data = ("ラベル Grün " + quality).getBytes(charsets[quality.ordinal()]);
            Result result = decode(LWPrintQRCode.makeCode(data, 200, quality), 1, BarcodeFormat.QR_CODE);
            assertArrayEquals(data, (byte[]) ((List<?>) result.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS)).get(0));
            assertEquals("LMQH".substring(quality.ordinal(), quality.ordinal() + 1),
                    result.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
        }
        assertNull(LWPrintQRCode.makeCode("x".getBytes(), 200, null));
    }

    @Test
    public void dataMatrixPrefixesGiveTheirFirstCodeword() throws Exception {
        int[] first = { 'H' + 1, 232, 234, 236, 237 };
        for (ShapeType shape : ShapeType.values()) {
            for (PrefixType prefix : PrefixType.values()) {
                String data = prefix == PrefixType.FNC1 ? "10ABC123\u001d21XYZ" : "Hello DataMatrix";
                Bitmap bitmap = LWPrintDataMatrix.makeCode(data.getBytes(), shape, prefix, 1);
                assertEquals(shape == ShapeType.Rectangle, bitmap.getWidth() > bitmap.getHeight());
                Result result = decode(bitmap, 4, BarcodeFormat.DATA_MATRIX);
                assertEquals(first[prefix.ordinal()], result.getRawBytes()[0] & 0xFF);
                assertTrue(result.getText(), result.getText().endsWith(prefix.ordinal() >= 3 ? data + "\u001e\u0004" : data));
            }
        }
        byte[] tooLong = new byte[60];
        Arrays.fill(tooLong, (byte) 0xE9);
        assertNull(LWPrintDataMatrix.makeCode(tooLong, ShapeType.Rectangle, PrefixType.None, 1));
        assertNull(LWPrintDataMatrix.makeCode("x".getBytes(), null, PrefixType.None, 1));
    }

    /** A strip of black, grey 100, grey 128, grey 160 and white bands, 16 px each, binarized by mode 0, 1 or 2. */
    static int[] binarize(int mode) {
        Bitmap source = Bitmap.createBitmap(80, 16, Bitmap.Config.ARGB_8888);
        int[] greys = { 0, 100, 128, 160, 255 };
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 16; y++) {
                source.setPixel(x, y, Color.rgb(greys[x / 16], greys[x / 16], greys[x / 16]));
            }
        }
        Bitmap out = mode == 0 ? LWPrintBitmapBinarizer.convertByThreshold(source, 80, 16, Color.BLACK, 128)
                : mode == 1 ? LWPrintBitmapBinarizer.convertByDither(source, 80, 16, Color.BLACK)
                : LWPrintBitmapBinarizer.convertByScreen(source, 80, 16, Color.BLACK);
        int[] black = new int[5];
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 16; y++) {
                int p = out.getPixel(x, y);
                assertTrue(Integer.toHexString(p), p == Color.BLACK || p == Color.WHITE);
                black[x / 16] += p == Color.BLACK ? 1 : 0;
            }
        }
        assertEquals(256, black[0]);
        assertEquals(0, black[4]);
        return black;
    }

    @Test
    public void thresholdSplitsAtTheThreshold() {
        assertArrayEquals(new int[] { 256, 256, 0, 0, 0 }, binarize(0));
    }

    @Test
    public void ditherKeepsTheGreyLevels() {
        int[] black = binarize(1);
        assertTrue(black[1] > black[2] && black[2] > black[3] && Math.abs(black[2] - 128) < 24);
    }

    @Test
    public void screenKeepsTheGreyLevels() {
        int[] black = binarize(2);
        assertTrue(black[1] > black[2] && black[2] > black[3] && Math.abs(black[2] - 128) < 24);
    }

    @Test
    public void givenTableIsWhatDitherAndScreenUse() {
        // a table that maps every grey to black turns a white image black
        LWPrintBitmapBinarizer.useDefaultTable = false;
        LWPrintBitmapBinarizer.setLookupTable(new byte[256 * 4]);
        Bitmap white = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try {
            assertEquals(Color.BLACK, LWPrintBitmapBinarizer.convertByDither(white, 8, 8, LWPrintTapeKind.Normal).getPixel(3, 3));
            assertEquals(Color.BLACK, LWPrintBitmapBinarizer.convertByScreen(white, 8, 8, LWPrintTapeKind.Normal).getPixel(3, 3));
        } finally {
            LWPrintBitmapBinarizer.setLookupTable(null);
            LWPrintBitmapBinarizer.useDefaultTable = true;
        }
    }

    @Test
    public void formPreviewDrawsCodesAndImage() throws Exception {
        String form = FormProvider.plist("<key>LWTapeLengthAuto</key><true/><key>LWMargins</key><string>LWMarginsMinimum</string>"
                + "<key>LWLayoutDirection</key><string>LWLayoutDirectionHorizontal</string><key>LWFrames</key><array>"
                + object("Barcode", "bar", 60, "<key>LWBarcodeType</key><string>LWBarcodeTypeCODE39</string>")
                + object("QRCode", "qr", 20, "") + object("DataMatrix", "dm", 20, "") + object("Image", "image", 10, "")
                + "</array>");
        Map<String, String> strings = new HashMap<String, String>();
        strings.put("bar1", "LW123");
        strings.put("qr1", "QR text");
        strings.put("dm1", "DM text");
        Bitmap image = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLACK);
        LWPrintDataProvider provider = new FormProvider(strings, Collections.singletonMap("image", image), form);
        LWPrint lwPrint = FormPreviewTest.printer("LW-1000P");
        Map<String, Object> params = FormPreviewTest.tape(LWPrintTapeWidth.Normal_24mm);
        Bitmap preview = lwPrint.getLabelImage(provider, params);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, true);
        Set<String> texts = new HashSet<String>();
        for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(onWhite(preview, 1), hints)) {
            texts.add(result.getText());
        }
        assertTrue(texts.toString(), texts.containsAll(strings.values()));
        // the image is the last object: 10 mm at 360 dpi before the 1 mm margin
        int w = preview.getWidth(), dark = 0;
        for (int x = w - 14 - 100; x < w - 14 - 42; x++) {
            dark += preview.getPixel(x, preview.getHeight() / 2) == Color.BLACK ? 1 : 0;
        }
        assertTrue(dark > 40);
    }

    @Test
    public void stretchedBarcodeSetsTheLabelLength() {
        String form = FormProvider.plist("<key>LWTapeLengthAuto</key><true/><key>LWFrames</key><array>" + FormPreviewTest.object(
                "Barcode", "bar", "<key>" + ObjectDataConstants.LWBarcodeStretch + "</key><true/>") + "</array>");
        Bitmap preview = FormPreviewTest.printer("LW-1000P").getLabelImage(new FormProvider(
                Collections.singletonMap("bar1", "123456789012"), null, form), FormPreviewTest.tape(LWPrintTapeWidth.Normal_12mm));
        assertTrue(FormPreviewTest.darkPixels(preview, 0, preview.getWidth()) > 1000);
    }

    static String object(String type, String id, int width, String extra) {
        return FormPreviewTest.object(type, id, "<key>LWContentWidth</key><real>" + width + "</real>" + extra);
    }
}
