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
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.zxing.MultiFormatWriter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class UrlQR extends AppCompatActivity
{
    public boolean generated;
    public Bitmap qrBitmap;
    public Intent intent;
    public EditText urlField;
    /**
     * Raised only together with the first invalid-URL message, so it stops at 1 and later failures
     * only tint the field.
     */
    public int errorCount;
    /**
     * Counts empty submissions; the empty-field message appears only while it is 0.
     */
    public int emptyCount;
    /**
     * Set by validateUrl and read by the click handler for encoding.
     */
    public String url;

    public final boolean validateUrl()
    {
        url = ((urlField.getText().toString().startsWith("https://")) || (urlField.getText().toString().startsWith("http://")))?urlField.getText().toString():"http://" + urlField.getText().toString();

        if (!Patterns.WEB_URL.matcher(url).matches()) {
            urlField.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
            if (errorCount == 0) {
                urlField.setError(getString(R.string.error_url));
                errorCount++;
            }
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_qr);
        ImageButton crear = findViewById(R.id.crear);
        urlField = findViewById(R.id.url_qr);
        AdView mAdView = findViewById(R.id.banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        emptyCount = 0;
        errorCount = 0;

        crear.setOnClickListener((View view) ->
        {
                generated = false;
                intent = new Intent(this, ImagenQR.class);

                try {
                    if (urlField.getText().toString().matches("")) {
                        urlField.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
                        if (emptyCount == 0) {
                            urlField.setError(getString(R.string.error));
                        }
                        generated = false;
                        emptyCount++;
                    } else {
                        // validateUrl must run before encoding because it is what sets url.
                        if (validateUrl()) {
                            // Encodes the prefixed url rather than the raw field text.
                            com.google.zxing.common.BitMatrix m = new MultiFormatWriter().encode(url, com.google.zxing.BarcodeFormat.QR_CODE, 150, 150, null);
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
                    }
                } catch (Exception ignored) {
                }
                // Both counters reset only here, so error messages show again after the next
                // successful code.
                if (generated) {
                    intent.putExtra("BitmapImage", qrBitmap);
                    startActivity(intent);
                    emptyCount = 0;
                    errorCount = 0;
                }
        });

        urlField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit paints the underline black, replacing the red error tint.
                urlField.getBackground().setColorFilter(getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP);
            }
        });

        // Hides the soft keyboard once the field loses focus.
        urlField.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus){
                InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }
}
