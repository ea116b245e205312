/*
 * Collects an email address, subject and body, checks them, encodes them as a 150 by 150 MATMSG QR
 * code with ZXing, and passes the bitmap to ImagenQR. verify() sets errorfinal and tints red every
 * field that fails. The click handler encodes only when errorfinal is false and starts ImagenQR
 * only when QR_Ready ends up true. The error and errores counters keep each message on the mail
 * field from being set more than once until a successful launch resets them. Text watchers undo
 * the red tint as soon as a field changes.
 */
package com.dorrilio;

import androidx.appcompat.app.AppCompatActivity;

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

import com.google.zxing.MultiFormatWriter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailQR extends AppCompatActivity {
    public Bitmap QR;
    public boolean QR_Ready;
    public Intent intent;
    public int errores;
    public int error;
    public boolean errorfinal;

    public EditText subject;
    public EditText mail;
    public EditText message;

    /**
     * Leaves errorfinal true if any field is empty or the address fails the pattern. All messages
     * are attached to the mail field.
     */
    public final void verify() {
        errorfinal=false;

        if (subject.getText().toString().matches("")) {
            subject.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
            errorfinal = true;
            QR_Ready = false;
        }

        if (message.getText().toString().matches("")) {
            message.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
            errorfinal = true;
            QR_Ready = false;
        }
        if (mail.getText().toString().matches("")) {
            mail.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
            errorfinal = true;
            QR_Ready = false;

        }

        String mail_String = mail.getText().toString();
        final String PATTERN = "^[\\w.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern pattern = Pattern.compile(PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(mail_String);

        boolean isValid = matcher.matches();
        if (!isValid) {
            // The format message appears only when every field is filled. An empty address also
            // fails the pattern, and in that case only the generic message below applies.
            if (!errorfinal) {
                mail.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);

                if (error==0) {
                    mail.setError(getString(R.string.email_error));
                    error=1;
                    // errores is also set to 1, so the generic message below does not replace the
                    // format message on this pass.
                    errores=1;
                }
            }
            errorfinal = true;
            QR_Ready = false;
        }

        if(errorfinal)
        {
            // The generic message is set only once until a successful launch resets errores.
            if (errores==0) {
                mail.setError(getString(R.string.error));
                errores++;
            }
        }
    }

    public final void hideKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_qr);

        mail = findViewById(R.id.mail);
        subject = findViewById(R.id.asunto);
        message = findViewById(R.id.mensaje);

        FloatingActionButton mail_qr_btn = findViewById(R.id.crear);
        AdView mAdView = findViewById(R.id.banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        errores=0;
        error=0;

        mail_qr_btn.setOnClickListener(v ->
        {
            // Cleared first so a failed attempt never launches an earlier bitmap.
            QR_Ready = false;
            intent = new Intent(MailQR.this, ImagenQR.class);
            try {
                verify();
                if(!errorfinal)
                {
                    // Gives MATMSG:TO:<address>;SUB:<subject>;BODY:<body>;; with \, : and ; in the
                    // subject and body escaped by a backslash.
                    String Input_Info = "MATMSG:TO:"+ mail.getText() +";SUB:"+ subject.getText().toString().replaceAll("([\\\\:;])", "\\\\$1") +";BODY:"+ message.getText().toString().replaceAll("([\\\\:;])", "\\\\$1") +";;";

                    // No hints are passed. Width and height are then read back from the matrix
                    // instead of being assumed to be 150.
                    com.google.zxing.common.BitMatrix bitMatrix = new MultiFormatWriter().encode(Input_Info, com.google.zxing.BarcodeFormat.QR_CODE, 150, 150, null);

                    int width = bitMatrix.getWidth();
                    int height = bitMatrix.getHeight();
                    // Row-major layout, so pixel (x, y) sits at y*width+x. With width 150, x=3 and
                    // y=2 give index 303.
                    int[] pixels = new int[width * height];
                    for (int y = 0; y < height; y++) {
                        int offset = y * width;
                        for (int x = 0; x < width; x++) {
                            pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                        }
                    }
                    Bitmap imageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    imageBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

                    QR = imageBitmap;

                    QR_Ready = true;
                }

            } catch (Exception ignored) {
            }
            if (QR_Ready) {
                // ImagenQR reads the bitmap back under the same "BitmapImage" key.
                intent.putExtra("BitmapImage", QR);
                startActivity(intent);
                // Reset so that both messages can appear again on the next failed attempt.
                errores=0;
                error=0;
            }

        });

        subject.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Edits to the subject restore the black tint that verify() replaced with red.
                subject.getBackground().setColorFilter(getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mail.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mail.getBackground().setColorFilter(getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        message.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                message.getBackground().setColorFilter(getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Each of the three fields hides the soft keyboard when it loses focus.
        mail.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus)
            {
                hideKeyboard(v);
            }
        });
        subject.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus)
            {
                hideKeyboard(v);
            }
        });
        message.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus)
            {
                hideKeyboard(v);
            }
        });
    }
}
