/*
 * onCreate binds the three input views to public fields and wires the crear button to generateQr.
 * generateQr either tints the name field red and returns false, or stores a new bitmap in qrBitmap
 * for the click handler to pass on. Editing the name field undoes the red tint at once. Losing
 * focus in either field hides the keyboard. errorCount links the paths: generateQr raises it on
 * every empty submission, and only a successful launch of ImagenQR sets it back to zero.
 */
package com.dorrilio;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

/**
 * Turns a network name, password and security type into a 150x150 QR image of
 * "WIFI:T:<type>;S:<name>;P:<password>;;", the form that Resultado_Texto reads, and opens ImagenQR.
 */
public class WifiQR extends AppCompatActivity
{
    /**
     * Public so the tests can fill and read them; all stay null until onCreate runs.
     */
    public EditText ssidField;
    public EditText passwordField;
    public Spinner typeSpinner;
    /**
     * Holds the last bitmap made; a refused or failed call leaves the earlier one here.
     */
    public Bitmap qrBitmap;
    /** Counts empty submissions so the error message is set only on the first one. */
    public int errorCount;

    /** Returns whether a bitmap was made; the password may stay empty (an open network). */
    public final boolean generateQr()
    {
        try {
            // Only an empty name is refused: matches("") is false for a name of spaces, which is
            // encoded as it stands.
            if (ssidField.getText().toString().matches("")) {
                ssidField.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
                // Post-increment: the first empty submission sees 0 and sets the error, while
                // later ones see 1, 2 and so on and leave it unset.
                if (errorCount++ == 0) {
                    ssidField.setError(getString(R.string.error));
                }
                return false;
            }
            String data = "WIFI:T:" + typeSpinner.getSelectedItem() + ";S:" + ssidField.getText() + ";P:" + passwordField.getText() + ";;";
            qrBitmap = new BarcodeEncoder().encodeBitmap(data, BarcodeFormat.QR_CODE, 150, 150);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_qr);

        ssidField = findViewById(R.id.red);
        passwordField = findViewById(R.id.clave);
        typeSpinner = findViewById(R.id.tipo);
        AdView mAdView = findViewById(R.id.banner);
        mAdView.loadAd(new AdRequest.Builder().build());

        View.OnFocusChangeListener hideKeyboard = (v, hasFocus) -> {
            if (!hasFocus) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        };
        ssidField.setOnFocusChangeListener(hideKeyboard);
        passwordField.setOnFocusChangeListener(hideKeyboard);

        ssidField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing restores the normal black tint.
                ssidField.getBackground().setColorFilter(getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP);
            }
        });

        findViewById(R.id.crear).setOnClickListener((View view) -> {
            if (generateQr()) {
                startActivity(new Intent(this, ImagenQR.class).putExtra("BitmapImage", qrBitmap));
                // Reset only after a launch, so the next empty submission shows the error again.
                errorCount = 0;
            }
        });
    }
}
