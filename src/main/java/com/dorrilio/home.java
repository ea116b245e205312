package com.dorrilio;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * The launcher screen: it starts a scan in EscanerQR or opens the generator menu, and opens
 * Resultado_Texto with what a scan brings back.
 */
public class home extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        findViewById(R.id.btn_escanear).setOnClickListener(view ->
                new IntentIntegrator(this).setCaptureActivity(EscanerQR.class).initiateScan());

        findViewById(R.id.btn_generar).setOnClickListener(view ->
                startActivity(new Intent(home.this, GeneradorQR.class)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A cancelled scan comes back without contents and opens nothing.
        if (result != null && result.getContents() != null) {
            Intent intent = new Intent(home.this, Resultado_Texto.class);
            intent.putExtra("texto", result.getContents());
            intent.putExtra("formato", result.getFormatName());
            startActivity(intent);
        }
    }
}
