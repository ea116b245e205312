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
import android.widget.ImageButton;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

/**
 * Turns a network name, password and security type into a 150x150 Wi-Fi QR image, in the
 * "WIFI:T:<type>;S:<name>;P:<password>;;" form that Resultado_Texto reads, and opens ImagenQR
 * with it.
 */
public class WifiQR extends AppCompatActivity
{
    public EditText ssidField;
    public EditText passwordField;
    public Spinner typeSpinner;
    public Bitmap qrBitmap;
    public Intent intent;
    /**
     * Counts submissions with an empty network name so the error message is set only on the
     * first one. A successful generation resets it.
     */
    public int errorCount;
    public boolean generated;

    /**
     * Sets generated only once a bitmap exists. The password may stay empty, as for an open
     * network.
     */
    public final void generateQr()
    {
        try {
            if (ssidField.getText().toString().matches("")) {
                ssidField.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
                if (errorCount == 0) {
                    ssidField.setError(getString(R.string.error));
                }
                generated = false;
                errorCount++;
            } else {
                String data = "WIFI:T:" + typeSpinner.getSelectedItem() + ";S:" + ssidField.getText() + ";P:" + passwordField.getText() + ";;";
                qrBitmap = new BarcodeEncoder().encodeBitmap(data, BarcodeFormat.QR_CODE, 150, 150);
                generated = true;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_qr);

        errorCount = 0;
        ImageButton crear = (FloatingActionButton) findViewById(R.id.crear);
        ssidField = findViewById(R.id.red);
        passwordField = findViewById(R.id.clave);
        typeSpinner = findViewById(R.id.tipo);
        AdView mAdView = findViewById(R.id.banner);
        b.b.b.a.a.e adRequest = new b.b.b.a.a.e.a_2().a();
        mAdView.a(adRequest);

        // Hides the keyboard when a field loses focus.
        View.OnFocusChangeListener hideKeyboard = (v, hasFocus) -> {
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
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

        crear.setOnClickListener((View view) -> {
            generated = false;
            intent = new Intent(this, ImagenQR.class);
            generateQr();
            if (generated) {
                // The key must match the one ImagenQR reads the bitmap from.
                intent.putExtra("BitmapImage", qrBitmap);
                startActivity(intent);
                errorCount = 0;
            }
        });
    }
}
