/*
 * Menu screen for making QR codes. It loads a banner ad, then wires four buttons so that each one
 * starts its own generator activity: text, URL, Wi-Fi or email.
 */
package com.dorrilio;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GeneradorQR extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generador_qr);

        AdView mAdView = findViewById(R.id.banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner loads in the background, and no listener is attached, so a failed load leaves
        // the banner empty without affecting the buttons.
        mAdView.loadAd(adRequest);


        Button texto= findViewById(R.id.btn_texto);
        Button url= findViewById(R.id.btn_url);
        Button wifi= findViewById(R.id.btn_wifi);
        Button email= findViewById(R.id.btn_email);

        // Each tap starts a new activity and leaves this one on the back stack, so pressing back
        // in a generator returns to this menu.
        texto.setOnClickListener(view -> {
            Intent intent = new Intent(GeneradorQR.this, TextoQR.class);
            startActivity(intent);
        });

        url.setOnClickListener(view -> {
            Intent intent = new Intent(GeneradorQR.this, UrlQR.class);
            startActivity(intent);
        });

        wifi.setOnClickListener(view -> {
            Intent intent = new Intent(GeneradorQR.this, WifiQR.class);
            startActivity(intent);
        });

        email.setOnClickListener(view -> {
            Intent intent = new Intent(GeneradorQR.this, MailQR.class);
            startActivity(intent);
        });


    }

}
