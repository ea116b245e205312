package com.dorrilio;

import a.b.k.j;

import android.os.Bundle;
import android.view.KeyEvent;

import b.c.a.k;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.Objects;

/**
 * The capture object is created in onCreate and used by every later lifecycle method, so they all
 * expect onCreate to have run first.
 */
public class EscanerQR extends j {

    public k capture;
    public DecoratedBarcodeView barcodeView;

    @Override
    public boolean j() {
        f.a();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        capture.g=true;
        capture.h.a();
        // Passing null clears every pending callback and message, so none of them run after the
        // activity is destroyed.
        capture.j.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle saved here is the one handed to capture.a in onCreate when the activity is
        // recreated.
        outState.putInt("SAVED_ORIENTATION_LOCK", capture.c);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_appcompat);

        Objects.requireNonNull(i()).c(true);

        barcodeView = findViewById(R.id.zxing_barcode_scanner);

        capture = new k(this, barcodeView);

        capture.a(getIntent(), savedInstanceState);
        capture.b();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the key first; a key it consumes never reaches the default
        // handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        capture.d();
    }

    @Override
    public void onResume() {
        super.onResume();
        capture.e();
    }



}
