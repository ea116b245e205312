/*
 * Shows a QR bitmap that arrives in the launching intent's "BitmapImage" extra and lets the user
 * share it as a JPEG, save it to the gallery under a typed title, or print it. Storage write
 * permission is requested when the screen opens and checked again on every save. An interstitial
 * ad is loaded at start; back shows it when it is ready and opens home once it closes, and
 * otherwise opens home at once. The title field is tinted red by a failed save and black again
 * when edited.
 */
package com.dorrilio;

import androidx.appcompat.app.AppCompatActivity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.print.PrintHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;

public class ImagenQR extends AppCompatActivity {
    /**
     * Comes from the intent extra and may be null, so each action checks it before use.
     */
    public Bitmap BM;
    public EditText titulo;
    public static final String[] storagePermissions ={
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Zero means the empty-title error message has not been shown yet. A save with a blank title
     * sets it to 1, and a successful save resets it to 0.
     */
    public int erroresGuardado;
    public InterstitialAd intersticial;
    /**
     * Set to false at the start of each save and read just before the success toast. Being true at
     * that point ends the save silently after the image has already been written.
     */
    public boolean guardadoCanceled;

    /**
     * Returns true at once when write permission is already granted. Otherwise it requests read
     * and write access with request code 1 and checks again right away. Because the request dialog
     * answers asynchronously, that second check still sees the state from before the user answers,
     * so the method returns false for this call.
     */
    public final boolean checkStoragePermission(Activity activity) {
        boolean permission= true;
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (result != PackageManager.PERMISSION_GRANTED) {//checar si tiene permisos
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);//pide al usuario permisos al almacenamiento externo

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permission=false;
            }
        }
        return permission;
    }

    @Override
    public void onBackPressed() {
        // A loaded interstitial is shown, and the onAdClosed callback of the listener set in
        // onCreate later opens home; otherwise home opens directly.
        if (intersticial.isLoaded()) {
            intersticial.show();
        } else {
            Intent intent = new Intent(ImagenQR.this, home.class);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagen_qr);

        // The result is ignored here. The request only lets the user grant access before the first
        // save, and the save handler checks again.
        checkStoragePermission(ImagenQR.this);

        ImageView QR =  findViewById(R.id.qr_code);

        intersticial = new InterstitialAd(this);
        intersticial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        intersticial.loadAd(adRequest);

        FloatingActionButton compartir= findViewById(R.id.compartir);
        FloatingActionButton guardar= findViewById(R.id.guardar);
        FloatingActionButton imprimir= findViewById(R.id.imprimir);


        titulo =  findViewById(R.id.titulo_qr);

        // getParcelableExtra gives null when the extra is absent, which the null checks in the
        // share, save and print handlers cover.
        BM = getIntent().getParcelableExtra("BitmapImage");
        QR.setImageBitmap(BM);

        erroresGuardado=0;

        intersticial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(ImagenQR.this, home.class);
                ImagenQR.this.startActivity(intent);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorcode) {
                // A failed load only prints the code, and isLoaded then stays false, so back opens
                // home directly.
                System.out.println(errorcode.getCode());

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }
        });

        titulo.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any edit clears the red tint that an empty-title save applied.
                titulo.getBackground().setColorFilter(getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP);


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        compartir.setOnClickListener(v->
        {
            if (BM != null) {
                try {
                    // A fixed file name in the app's external cache, so each share overwrites the
                    // previous image.
                    File file = new File(getExternalCacheDir(), "qr" + ".jpeg");
                    FileOutputStream fout = new FileOutputStream(file);
                    BM.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    fout.flush();
                    fout.close();
                    file.setReadable(true, false);
                    final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // FileProvider.getUriForFile throws IllegalArgumentException unless this
                    // authority is declared and its paths cover the external cache. The catch
                    // below absorbs that.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.dorrilio.provider", file));
                    // The title goes along as text even when it is empty.
                    intent.putExtra(Intent.EXTRA_TEXT, titulo.getText());
                    intent.setType("image/jpeg");

                    startActivity(Intent.createChooser(intent, getString(R.string.compartir)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        guardar.setOnClickListener(v-> {
            boolean permiso = checkStoragePermission(ImagenQR.this);

            if (permiso == true) {
                guardadoCanceled = false;
                if (BM != null) {
                    // matches("") is true only for a zero-length string, so a title of "  " counts
                    // as filled and gets saved.
                    if (titulo.getText().toString().matches("")) {
                        titulo.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
                        // Only the first empty attempt sets the error message. Later empty
                        // attempts only re-tint the field until a successful save resets the
                        // counter.
                        if (erroresGuardado != 0)
                            return;
                        titulo.setError(getString(R.string.titulo));
                        erroresGuardado++;
                    } else {
                        String title = titulo.getText().toString();
                        ContentResolver cr = getContentResolver();//crea objeto para tener acceso a multimedia(galeria)
                        // insertImage returns null when the insert fails, which is handled just
                        // below.
                        String guardada = MediaStore.Images.Media.insertImage(getContentResolver(), BM, title, "QR");//inserta imagen en galeria y regresa la URI de la imagen
                        if (guardada == null) {
                            Toast.makeText(ImagenQR.this, R.string.error_guardar, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Uri url = Uri.parse(guardada);

                        // MediaStore date columns are in seconds, hence the division. For example,
                        // 1700000000123 ms becomes 1700000000.
                        long date = System.currentTimeMillis() / 1000; //segundos desde el 1 de enero de 1970

                        ContentValues values = new ContentValues();//valores de la imagen para el proveedor de contenido
                        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, date);//le asigna el valor a la Fecha actual
                        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, date);//agrega la fecha de cuando fue modificada la imagen en este caso la creamos
                        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, date);//le asigna la fecha de cuando fue tomada la imagen
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);//le pasa el nombre de la imagen
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");//le pone el tipo de imagen

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            // The row id is parsed from the end of the returned URI. A URI ending
                            // in /42 gives the selection "_id=?" with the argument "42". On P and
                            // later the metadata update is skipped.
                            cr.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, "_id=?", new String[]{"" + ContentUris.parseId(url)});//actualiza los datos de la imagen insertada
                        }

                        if (guardadoCanceled)
                            return;

                        Toast.makeText(ImagenQR.this, getString(R.string.string29) + " " + titulo.getText() + " " + getString(R.string.string30), Toast.LENGTH_SHORT).show();
                        // Clearing the text fires the text watcher, which also restores the black
                        // tint.
                        titulo.setText("");

                        // Reset so that a later empty-title save shows the message again.
                        erroresGuardado = 0;
                    }
                }
            }
            });
        //codigo para imprimir Qr


        imprimir.setOnClickListener( view -> {
            if(BM!=null)
            {
                PrintHelper photoPrinter = new PrintHelper(this);
                // Fit mode scales the whole bitmap onto the page without cropping, and "imprimir"
                // is passed as the print job name.
                photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                photoPrinter.printBitmap("imprimir", BM);
            }
        });

        // The soft keyboard is hidden whenever the title field loses focus.
        titulo.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

}
