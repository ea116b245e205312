/*
 * Robolectric tests of GeneradorQR's menu, the text, URL, mail and Wi-Fi generators, and
 * ImagenQR's share, save, print and back actions, each run from a fresh menu built in a field
 * initializer. A generator test clicks a menu button and reopens the started screen with
 * siguiente. It then checks the empty-input error with rechaza and decodes the image that ImagenQR
 * received with leer. EscaneoTest imports siguiente, compartido and leer.
 */
package com.dorrilio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.net.Uri;
import android.print.*;
import android.provider.MediaStore;
import android.widget.EditText;
import androidx.core.content.FileProvider;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import java.io.InputStream;
import java.lang.reflect.*;
import java.util.*;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The generator menu, each generator and the QR image screen; helpers the tests share. */
@RunWith(RobolectricTestRunner.class)
public class GeneradoresTest {

    /** Checks that `from` started `screen` and opens it with the intent that it was given. */
    static <T extends Activity> T siguiente(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // start; with none started, the null intent fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built with the started intent itself, so it sees the extras that were
        // sent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Clicks `compartir`, checks the chooser and returns the image. */
    static Bitmap compartido(Activity screen, String text) throws Exception {
        // FileProvider caches its roots, and each test has its own cache folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        screen.findViewById(R.id.compartir).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(text, String.valueOf(send.getCharSequenceExtra(Intent.EXTRA_TEXT)));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share must go through the app's FileProvider, as qr.jpeg in its cache root.
        assertEquals("content://com.dorrilio.provider/cache/qr.jpeg", stream.toString());
        try (InputStream in = screen.getContentResolver().openInputStream(stream)) {
            // Reads back what the screen wrote, so the test decodes the shared file rather than
            // the screen's bitmap.
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The text of the code drawn in the bitmap. */
    static String leer(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // A 150x150 image gives 22500 ARGB pixels for the luminance source; TRY_HARDER makes the
        // reader spend more effort before giving up.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        // decode throws when no code is found, which fails the calling test.
        return new MultiFormatReader().decode(image, Map.of(DecodeHintType.TRY_HARDER, true)).getText();
    }

    private final GeneradorQR menu = Robolectric.buildActivity(GeneradorQR.class).setup().get();

    private <T extends Activity> T abrir(int button, Class<T> screen) {
        menu.findViewById(button).performClick();
        return siguiente(menu, screen);
    }

    /** Clicks the button twice with what is filled; the field shows the error on the first only. */
    private static void rechaza(Activity screen, int button, EditText field, int error) {
        // Errors are cleared before each click so each assertion sees only what that click set;
        // the second click must set none, and neither click may start a screen.
        field.setError(null);
        screen.findViewById(button).performClick();
        assertEquals(screen.getString(error), String.valueOf(field.getError()));
        field.setError(null);
        screen.findViewById(button).performClick();
        assertNull(field.getError());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static String qr(Activity screen) throws Exception {
        screen.findViewById(R.id.crear).performClick();
        ImagenQR imagen = siguiente(screen, ImagenQR.class);
        assertEquals(150, imagen.BM.getWidth());
        return leer(imagen.BM);
    }

    @Test
    public void textoQr() throws Exception {
        TextoQR texto = abrir(R.id.btn_texto, TextoQR.class);
        rechaza(texto, R.id.crear, texto.inputField, R.string.error);
        texto.inputField.setText("Hola mundo");
        assertEquals("Hola mundo", qr(texto));
    }

    @Test
    public void urlQr() throws Exception {
        UrlQR url = abrir(R.id.btn_url, UrlQR.class);
        rechaza(url, R.id.crear, url.urlField, R.string.error);
        url.urlField.setText("no es una url");
        rechaza(url, R.id.crear, url.urlField, R.string.error_url);
        url.urlField.setText("example.com/Path?id=AbC");
        assertEquals("http://example.com/Path?id=AbC", qr(url));
    }

    @Test
    public void mailQr() throws Exception {
        MailQR mail = abrir(R.id.btn_email, MailQR.class);
        mail.mail.setText("ana@correo.com");
        mail.subject.setText("Re: hola");
        // With the address and subject filled but no message, the error still shows on the address
        // field.
        rechaza(mail, R.id.crear, mail.mail, R.string.error);
        mail.message.setText("Nos vemos; chao");
        mail.mail.setText("ana@correo");
        rechaza(mail, R.id.crear, mail.mail, R.string.email_error);
        mail.mail.setText("ana@correo.online");
        // A colon and a semicolon in the subject and body come out backslash-escaped.
        assertEquals("MATMSG:TO:ana@correo.online;SUB:Re\\: hola;BODY:Nos vemos\\; chao;;", qr(mail));
    }

    @Test
    public void wifiQr() throws Exception {
        WifiQR wifi = abrir(R.id.btn_wifi, WifiQR.class);
        wifi.passwordField.setText("clave123");
        // A password alone is not enough; the spinner's initial type comes out as WPA.
        rechaza(wifi, R.id.crear, wifi.ssidField, R.string.error);
        wifi.ssidField.setText("Casa");
        assertEquals("WIFI:T:WPA;S:Casa;P:clave123;;", qr(wifi));
    }

    /** The QR image screen with a code of "Hola", made by the text generator. */
    private ImagenQR imagen() {
        TextoQR texto = abrir(R.id.btn_texto, TextoQR.class);
        texto.inputField.setText("Hola");
        texto.findViewById(R.id.crear).performClick();
        return siguiente(texto, ImagenQR.class);
    }

    private static List<ShadowContentResolver.InsertStatement> guardadas(ImagenQR imagen) {
        return shadowOf(imagen.getContentResolver()).getInsertStatements();
    }

    /** A proxy of the interface that hands each call of the named method its arguments. */
    private static <T> T escucha(Class<T> tipo, String metodo, Consumer<Object[]> llamada) {
        // Every method of the proxy returns null, whatever its name.
        return tipo.cast(Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[] {tipo}, (proxy, method, args) -> {
            if (method.getName().equals(metodo)) {
                llamada.accept(args);
            }
            return null;
        }));
    }

    @Test
    public void compartirMandaLaImagenYElTitulo() throws Exception {
        ImagenQR imagen = imagen();
        imagen.titulo.setText("Mi QR");
        assertEquals("Hola", leer(compartido(imagen, "Mi QR")));
    }

    @Test
    public void guardarPideTituloYGuardaEnLaGaleria() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImagenQR imagen = imagen();
        rechaza(imagen, R.id.guardar, imagen.titulo, R.string.titulo);
        // A refused save inserts nothing into the media store.
        assertEquals(0, guardadas(imagen).size());

        imagen.titulo.setText("Mi QR");
        imagen.findViewById(R.id.guardar).performClick();
        assertEquals("Mi QR", guardadas(imagen).get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("La imagen Mi QR se guardó en la galería", ShadowToast.getTextOfLatestToast());
        assertEquals("", imagen.titulo.getText().toString());

        // A gallery that can't be written: the failure shows and the title stays.
        imagen.titulo.setText("Otra");
        // The test expects the second save's uri to end in /2, so its output stream is the one
        // made to throw.
        shadowOf(imagen.getContentResolver()).registerOutputStreamSupplier(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), () -> {
            throw new IllegalStateException();
        });
        imagen.findViewById(R.id.guardar).performClick();
        assertEquals(imagen.getString(R.string.error_guardar), ShadowToast.getTextOfLatestToast());
        assertEquals("Otra", imagen.titulo.getText().toString());
    }

    @Test
    public void sinPermisoGuardarLoPideYNoGuarda() {
        ImagenQR imagen = imagen();
        imagen.titulo.setText("Mi QR");
        imagen.findViewById(R.id.guardar).performClick();
        // Without the storage permission the click only requests ImagenQR.storagePermissions: no
        // insert and no toast.
        assertArrayEquals(ImagenQR.storagePermissions, shadowOf(imagen).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, guardadas(imagen).size());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void imprimirMandaUnaFotoDeUnaPaginaAlServicioDeImpresion() throws Exception {
        // The host's print system: the feature, a print service and activity contexts.
        Object[] impresion = new Object[2];
        ShadowServiceManager.addBinderService("print", IPrintManager.class,
                escucha(IPrintManager.class, "print", args -> System.arraycopy(args, 0, impresion, 0, 2)));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PRINTING, true);
        // Set only while ImagenQR is built, and cleared in finally even if building fails, so
        // later activities get the default context.
        System.setProperty("robolectric.createActivityContexts", "true");
        ImagenQR imagen;
        try {
            imagen = imagen();
        } finally {
            System.clearProperty("robolectric.createActivityContexts");
        }

        imagen.findViewById(R.id.imprimir).performClick();
        assertEquals("imprimir", impresion[0]);

        PrintDocumentInfo[] hoja = new PrintDocumentInfo[1];
        PrintAttributes carta = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.NA_LETTER).build();
        IPrintDocumentAdapter adaptador = (IPrintDocumentAdapter) impresion[1];
        // Drives the adapter as the print spooler would: start, then layout to US Letter with a
        // callback that keeps the PrintDocumentInfo, at sequence number 1.
        adaptador.start();
        adaptador.layout(null, carta, escucha(ILayoutResultCallback.class, "onLayoutFinished",
                args -> hoja[0] = (PrintDocumentInfo) args[0]), null, 1);
        // The layout result reaches the callback only after the screen's main looper runs.
        shadowOf(imagen.getMainLooper()).idle();
        assertEquals(1, hoja[0].getPageCount());
        assertEquals(PrintDocumentInfo.CONTENT_TYPE_PHOTO, hoja[0].getContentType());
    }

    @Test
    public void atrasSinAnuncioVuelveAlInicio() {
        ImagenQR imagen = imagen();
        // No interstitial ever loads here, so back returns to home at once.
        imagen.onBackPressed();
        siguiente(imagen, home.class);
    }
}
