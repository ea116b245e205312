/*
 * Encodes text typed into a field as a 150 by 150 QR bitmap and opens ImagenQR with it. The create
 * button clears generated, calls generateQr, and starts ImagenQR only when generateQr has set
 * generated back to true. An empty field is tinted red and given an error message the first time
 * only, until a successful launch resets the count. Typing removes the red tint, and losing focus
 * hides the keyboard.
 */
package com.dorrilio;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.zxing.MultiFormatWriter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class TextoQR extends AppCompatActivity
{
    public EditText inputField;
    public Bitmap qrBitmap;
    public Intent intent;
    /**
     * Counts empty submissions; the error message appears only while it is 0, so later empty taps
     * only tint the field.
     */
    public int errorCount;
    /**
     * Written by generateQr and read by the click handler right after the call.
     */
    public boolean generated;

    public final void generateQr()
    {
        try {
            // matches("") is true only for an empty string, so text made of spaces is still
            // encoded.
            if (inputField.getText().toString().matches("")) {
                // mutate gives this field its own drawable, so the red tint does not spread to
                // other views sharing it.
                inputField.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
                if (errorCount == 0) {
                    inputField.setError(getString(R.string.error));
                }
                generated = false;
                errorCount++;
            } else {
                String data = String.valueOf(inputField.getText());

                // Default ZXing hints are used, since none are passed.
                com.google.zxing.common.BitMatrix m = new MultiFormatWriter().encode(data, com.google.zxing.BarcodeFormat.QR_CODE, 150, 150, null);
                int w = m.getWidth();
                int h = m.getHeight();
                int[] pixels = new int[w * h];
                for (int y = 0; y < h; y++) {
                    int offset = y * w;
                    for (int x = 0; x < w; x++) {
                        pixels[offset + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                }

                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
                qrBitmap = bitmap;
                generated = true;
            }
        } catch (Exception ignored){

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_texto_qr);

        errorCount = 0;
        ImageButton crear = findViewById(R.id.crear);
        inputField = findViewById(R.id.text_qr);
        AdView mAdView = findViewById(R.id.banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        inputField.setOnFocusChangeListener((v, hasFocus) -> {
           if(!hasFocus){
               InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
               imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
           }
        });

        inputField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit paints the underline black, replacing the red error tint.
                inputField.getBackground().setColorFilter(getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP);
            }
        });

        crear.setOnClickListener((View view) -> {
            try {
                generated = false;
                intent = new Intent(this, ImagenQR.class);
                generateQr();
                if (generated) {
                    // The bitmap itself is sent as a Parcelable extra for ImagenQR to read under
                    // "BitmapImage".
                    intent.putExtra("BitmapImage", qrBitmap);
                    startActivity(intent);
                    errorCount = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
