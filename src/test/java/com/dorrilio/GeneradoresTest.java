package com.dorrilio;

import static com.dorrilio.Pantallas.leer;
import static com.dorrilio.Pantallas.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The generator menu and each generator, followed from the menu to the QR image screen. */
@RunWith(RobolectricTestRunner.class)
public class GeneradoresTest {

    private final GeneradorQR menu = Robolectric.buildActivity(GeneradorQR.class).setup().get();

    private <T extends Activity> T abrir(int button, Class<T> screen) {
        menu.findViewById(button).performClick();
        return siguiente(menu, screen);
    }

    /** Clicks `crear` twice with what is filled; the field shows the error on the first only. */
    private static void rechaza(Activity screen, EditText field, int error) {
        field.setError(null);
        screen.findViewById(R.id.crear).performClick();
        assertEquals(screen.getString(error), String.valueOf(field.getError()));
        field.setError(null);
        screen.findViewById(R.id.crear).performClick();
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
    public void elMenuAbreCadaGenerador() {
        abrir(R.id.btn_texto, TextoQR.class);
        abrir(R.id.btn_url, UrlQR.class);
        abrir(R.id.btn_wifi, WifiQR.class);
        abrir(R.id.btn_email, MailQR.class);
    }

    @Test
    public void textoQr() throws Exception {
        TextoQR texto = abrir(R.id.btn_texto, TextoQR.class);
        rechaza(texto, texto.inputField, R.string.error);
        texto.inputField.setText("Hola mundo");
        assertEquals("Hola mundo", qr(texto));
    }

    @Test
    public void urlQr() throws Exception {
        UrlQR url = abrir(R.id.btn_url, UrlQR.class);
        rechaza(url, url.urlField, R.string.error);
        url.urlField.setText("no es una url");
        rechaza(url, url.urlField, R.string.error_url);
        url.urlField.setText("Example.com/Path");
        assertEquals("http://example.com/path", qr(url));
    }

    @Test
    public void mailQr() throws Exception {
        MailQR mail = abrir(R.id.btn_email, MailQR.class);
        mail.mail.setText("ana@correo.com");
        mail.subject.setText("Hola");
        rechaza(mail, mail.mail, R.string.error);
        mail.message.setText("Nos vemos");
        mail.mail.setText("ana@correo");
        rechaza(mail, mail.mail, R.string.email_error);
        mail.mail.setText("ana@correo.com");
        assertEquals("MATMSG:TO:ana@correo.com;SUB:Hola;BODY:Nos vemos;;", qr(mail));
    }

    @Test
    public void wifiQr() throws Exception {
        WifiQR wifi = abrir(R.id.btn_wifi, WifiQR.class);
        wifi.passwordField.setText("clave123");
        rechaza(wifi, wifi.ssidField, R.string.error);
        wifi.ssidField.setText("Casa");
        assertEquals("WIFI:T:WPA;S:Casa;P:clave123;;", qr(wifi));
        wifi.typeSpinner.setSelection(2);
        wifi.passwordField.setText("");
        assertEquals("WIFI:T:" + wifi.getString(R.string.none) + ";S:Casa;P:;;", qr(wifi));
    }
}
