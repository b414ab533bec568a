/*
 * Takes a photo with the device camera and reads a QR code from it. The camera app returns a small
 * bitmap in the result's data extra; its pixels go to ZXing's QRCodeReader through an RGB
 * luminance source and a hybrid binarizer, and the decoded text is passed to FuelPayment as the
 * QRCODE extra. Any result that reaches onActivityResult ends with this screen finishing, whether
 * the code was decoded, not found or the photo was cancelled.
 */
package com.example.jaiprakashkurmi.pay4fuel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class P4FQRScanner extends AppCompatActivity {
    private static final int CAMERA_REQUEST = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null only on a first creation, so a recreated activity does not launch the camera a
        // second time.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            // getPixels fills one ARGB int per pixel, row after row with a stride of width, which
            // is the layout RGBLuminanceSource reads.
            int width = photo.getWidth(), height = photo.getHeight();
            int[] pixels = new int[width * height];
            photo.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(width, height, pixels)))).getText();
                Intent intent = new Intent(getApplicationContext(), FuelPayment.class);
                intent.putExtra("QRCODE", code);
                startActivity(intent);
            } catch (ReaderException e) {
                Toast.makeText(getApplicationContext(), "No QR code found in the photo", Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }
}
