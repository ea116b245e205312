/*
 * Two buttons start the flows. Scanning goes through zxing's IntentIntegrator with EscanerQR as
 * the capture screen. Its answer returns through onActivityResult, which passes the decoded text
 * and format name on as the texto and formato extras.
 */
package com.dorrilio;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/** The launcher screen: a scan in EscanerQR, whose result opens Resultado_Texto, or the generator menu. */
public class home extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.btn_escanear).setOnClickListener(view ->
                new IntentIntegrator(this).setCaptureActivity(EscanerQR.class).initiateScan());
        findViewById(R.id.btn_generar).setOnClickListener(view ->
                startActivity(new Intent(this, GeneradorQR.class)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult gives null for request codes that IntentIntegrator did not issue, so
        // other results fall through.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A cancelled scan comes back without contents and opens nothing.
        if (result != null && result.getContents() != null) {
            startActivity(new Intent(this, Resultado_Texto.class).putExtra("texto", result.getContents())
                    .putExtra("formato", result.getFormatName()));
        }
    }
}
