package com.epson.lwprint.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Arrays;

/**
 * QR Code画像を生成し提供するクラス
 *<p>
 * Bitmap イメージのQRCodeを生成(作成)します。<br>
 *
 */
public class LWPrintQRCode {

	static {
		System.loadLibrary("LWPrint");
	}

	/**
	 * Declaration order matters because the level passed to native code is the position here, from
	 * 0 for Low to 3 for High.
	 */
	public enum DataCorrectQuality {
	    Low,
	    Middle,
	    Quality,
	    High,
	}

	private static native boolean nativeGenerateQRCode(byte[] data, int level, boolean auto);
	private static native byte[] nativeGetCellData();

	private static native int nativeGetCellSize();

	/**
	 * QR Code Bitmap イメージの生成
	 *<p>
	 * Bitmap イメージのQRCodeを生成します。<br>
	 * @param data QRコードデータ<br>
	 * @param length １辺のピクセル長　サイズはQRCodeであるため正方形です。<br>
	 * @param quality QRCode誤り訂正能力<br>
	 * @return Bitmap QR Codeイメージです。<br>
	 *
	 */
	public synchronized static Bitmap makeCode(byte[] data, int length, DataCorrectQuality quality) {
		return makeCodePrivate(data, length, quality, false,true);
	}

	/**
	 * QR Code Bitmap イメージの生成
	 *<p>
	 * バーコードZ帯分空けるかを指定できるバージョン
	 * <br>
	 * @param data QRコードデータ<br>
	 * @param length １辺のピクセル長　サイズはQRCodeであるため正方形です。<br>
	 * @param quality QRCode誤り訂正能力<br>
	 * @param isQuiet バーコードZ帯域分空けるかどうか<br>
	 * @return Bitmap QR Codeイメージです。<br>
	 *
	 */
	public synchronized static Bitmap makeCode(byte[] data, int length, DataCorrectQuality quality, boolean isQuiet) {
		return makeCodePrivate(data, length, quality, false,isQuiet);
	}

	/**
	 * QR Code Bitmap イメージの生成
	 *<p>
	 * Bitmap イメージのQRCodeを生成します。<br>
	 *
	 * @param data QRコードデータ<br>
	 * @param length Bitmapの１辺のピクセル長(バーコードZ帯を含む)　サイズはQRCodeであるため正方形です。<br>
	 * @param quality QRCode誤り訂正能力<br>
	 * @param auto ネイティブの生成処理へ渡す自動指定フラグ<br>
	 * @return Bitmap QRCodeイメージです。<br>
	 *
	 */
	public synchronized static Bitmap makeCodePrivate(byte[] data, int length, DataCorrectQuality quality, boolean auto) {
		return makeCodePrivate(data, length, quality, auto,true);
	}

	/**
	 * QR Code Bitmap イメージの生成
	 *<p>
	 * Bitmap イメージのQRCodeを生成します。<br>
	 *
	 * @param data QRコードデータ<br>
	 * @param length Bitmapの１辺のピクセル長(バーコードZ帯を含むかどうかに合わせる)　サイズはQRCodeであるため正方形です。<br>
	 * @param quality QRCode誤り訂正能力<br>
	 * @param auto ネイティブの生成処理へ渡す自動指定フラグ<br>
	 * @param isQuiet バーコードZ帯域分空けるかどうか<br>
	 *
	 * @return Bitmap QRCodeイメージです。<br>
	 *
	 */
	public synchronized static Bitmap makeCodePrivate(byte[] data, int length, DataCorrectQuality quality, boolean auto, boolean isQuiet) {
		int level = Arrays.asList(DataCorrectQuality.values()).indexOf(quality);

		// The cell data and size are read by two more native calls that take no arguments, so they
		// come from state this call leaves behind. The methods are synchronized on the class so
		// another thread cannot replace that state in between.
		boolean success = nativeGenerateQRCode(data, level, auto);
		if( ! success ) return null;

		byte[] celldata = nativeGetCellData();
		int size = nativeGetCellSize();

		//2進化イメージを1Byteで8ピクセル表すのでデータサイズが8分の1となっている
		int wsize = (size + 7) / 8;

		// This adds four blank cells on every side, so a 21-cell code becomes a 29-cell bitmap.
		int zoneSize = isQuiet ? 4 : 0;//QRコードの周りの白領域ピクセル数　ZoneSizeの2倍が外形の差となります。

		//1ピクセルの辺の長さ
		float psize = ((float)length) / (size + zoneSize * 2);
		LWPrintLogger.d("LWPrintQRCode", "QRCode module size: " + psize);
		//セル単位の等倍で描画し、最後に指定サイズへ拡大縮小する
		psize = 1.0f;

		// This keeps the scale target at least 1, which createScaledBitmap requires.
		length = (length > 0) ? length : 1;
		size = size + zoneSize * 2;

		//サイズはQRCodeであるため正方形です。
		Bitmap image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		LWPrintLogger.d("LWPrintQRCode", "QRCode image size: " + size);
		Canvas canvas = new Canvas(image);

		/** QuietZoneの白領域幅 */
		float zoneSizeFloat = psize * zoneSize;
		/** QuietZoneの白領域高さ */
		float zoneSizeHeightFloat = zoneSizeFloat;

		//2値のQRCode固有の色
		int qrcColor = Color.BLACK;

		Paint paint = new Paint();
		/** QRコードセルの色 */
		paint.setColor(qrcColor);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);

		for( int row = 0; row < size - zoneSize * 2; row++ ) {
			for( int col = 0; col < size - zoneSize * 2; col++ ) {
				// Rows are wsize bytes each, most significant bit first. For 21 cells wsize is 3,
				// so row 2, column 9 reads byte 7 with mask 0x40.
				int index = row * wsize + col / 8;
				int sft = col % 8;
				int bit = 0x80 >> sft;

				if( (celldata[index] & bit) != 0 ) {
					float sx = zoneSizeFloat + psize * col;
					float sy = zoneSizeHeightFloat + psize * row;
					//１ピクセルを描画
					canvas.drawRect(sx, sy, sx + psize, sy + psize, paint);
				}
			}
		}

		LWPrintLogger.d("LWPrintQRCode", "QRCode image width: " + image.getWidth() + ", qrImageSize=" + length);
		if( image != null ) {
			if( image.getWidth() != length ) {
				// Unfiltered scaling keeps cell edges hard. The source is recycled only if a new
				// bitmap came back.
				Bitmap img = Bitmap.createScaledBitmap(image, length, length, false);
				if( image != img ) image.recycle();
				image = img;
			}
		}

		return image;
	}
}
