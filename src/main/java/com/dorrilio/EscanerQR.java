/*
 * Runs an embedded barcode scanner by joining a ZXing CaptureManager to the DecoratedBarcodeView
 * in the layout, then passing the activity's lifecycle calls on to the manager. onCreate builds
 * the manager, sets it up from the launching intent and saved state, then starts decoding. Resume,
 * pause, destroy and state saving are forwarded so the camera follows the activity.
 */
package com.dorrilio;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.journeyapps.barcodescanner.CaptureManager;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.Objects;

public class EscanerQR extends AppCompatActivity {

    public CaptureManager capture;
    public DecoratedBarcodeView barcodeView;

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar's up arrow acts as the back key, and returning true marks the event as
        // handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle saved here is the one handed to capture.initializeFromIntent in onCreate when
        // the activity is recreated.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_appcompat);

        // requireNonNull throws if the theme supplies no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        barcodeView = findViewById(R.id.zxing_barcode_scanner);

        capture = new CaptureManager(this, barcodeView);

        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view sees each key press first, and only keys it does not consume reach the
        // default handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        capture.onResume();
    }



}
