package com.pelvorix.android.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * QR codes for addresses shown on screen.
 */
public class QrCodeUtils {

   /**
    * A black on white code of the given size; margin is the quiet zone in modules ("0" for none).
    * Returns null when the text cannot be encoded.
    */
   public static Bitmap createQrCode(String text, int width, int height, String margin) {
      Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
      hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
      hints.put(EncodeHintType.MARGIN, margin);
      try {
         BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
         int[] pixels = new int[width * height];
         for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
               pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
         }
         return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
      } catch (WriterException | IllegalArgumentException e) {
         return null;
      }
   }
}
