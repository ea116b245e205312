package com.dorrilio;

import static com.dorrilio.Pantallas.compartido;
import static com.dorrilio.Pantallas.leer;
import static com.dorrilio.Pantallas.siguiente;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The scan result screen, opened as home opens it after a scan. */
@RunWith(RobolectricTestRunner.class)
public class ResultadoTextoTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    private Resultado_Texto abrir(String texto, String formato) {
        Intent intent = new Intent(app, Resultado_Texto.class).putExtra("texto", texto).putExtra("formato", formato);
        return Robolectric.buildActivity(Resultado_Texto.class, intent).setup().get();
    }

    private static String titulo(Resultado_Texto resultado) {
        return resultado.<android.widget.TextView>findViewById(R.id.titulo).getText().toString();
    }

    /** The network that the screen last switched to, with disableOthers set. */
    private WifiConfiguration unida() {
        Pair<Integer, Boolean> ultima = shadowOf(wifi).getLastEnabledNetwork();
        assertTrue(ultima.second);
        return shadowOf(wifi).getWifiConfiguration(ultima.first);
    }

    @Test
    public void unTextoSeMuestraSeleccionableYSeRedibujaComoQr() throws Exception {
        Resultado_Texto resultado = abrir("Hola mundo", "QR_CODE");
        assertEquals("Hola mundo", resultado.resultText.getText().toString());
        assertTrue(resultado.resultText.isTextSelectable());
        assertEquals(250, resultado.resultBitmap.getWidth());
        assertEquals(250, resultado.resultBitmap.getHeight());
        assertEquals("Hola mundo", leer(resultado.resultBitmap));
        assertNull(shadowOf(resultado).getNextStartedActivity());
    }

    @Test
    public void otroFormatoSeRedibujaEnElSuyoYSeBuscaEnLaWeb() throws Exception {
        Resultado_Texto resultado = abrir("ABC 123", "CODE_128");
        assertEquals(resultado.getString(R.string.barcode), titulo(resultado));
        assertEquals(100, resultado.resultBitmap.getHeight());
        assertEquals("ABC 123", leer(resultado.resultBitmap));
        Intent busqueda = shadowOf(resultado).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, busqueda.getAction());
        assertEquals("http://www.google.com/search?q=ABC+123", busqueda.getDataString());
    }

    @Test
    public void unaUrlSeAbreEnElNavegador() {
        Resultado_Texto resultado = abrir("https://example.com/a?b=1", "QR_CODE");
        assertEquals("URL", titulo(resultado));
        Intent navegador = shadowOf(resultado).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navegador.getAction());
        assertEquals("https://example.com/a?b=1", navegador.getDataString());
    }

    @Test
    public void unaRedWpaSeAgregaEnCualquierOrdenYUnaGuardadaSeReusa() {
        String[][] casos = {{"WIFI:T:WPA;S:Casa;P:clave123;;", "Casa", "clave123"},
                {"WIFI:S:Oficina;T:WPA;P:clave456;;", "Oficina", "clave456"}};
        for (String[] caso : casos) {
            Resultado_Texto resultado = abrir(caso[0], "QR_CODE");
            assertEquals("WIFI", titulo(resultado));
            assertEquals(resultado.getString(R.string.new_wifi), ShadowToast.getTextOfLatestToast());
            assertEquals("\"" + caso[1] + "\"", unida().SSID);
            assertEquals("\"" + caso[2] + "\"", unida().preSharedKey);
        }
        int casa = wifi.getConfiguredNetworks().stream().filter(red -> red.SSID.equals("\"Casa\"")).findFirst().get().networkId;

        Resultado_Texto otraVez = abrir("WIFI:T:WPA;S:Casa;P:clave123;;", "QR_CODE");
        assertEquals(otraVez.getString(R.string.conectando) + "Casa", ShadowToast.getTextOfLatestToast());
        assertEquals(2, wifi.getConfiguredNetworks().size());
        assertEquals(casa, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    @Test
    public void redesWepYAbiertas() {
        abrir("WIFI:T:WEP;S:Vieja;P:clave;;", "QR_CODE");
        assertEquals("\"clave\"", unida().wepKeys[0]);
        assertEquals(0, unida().wepTxKeyIndex);
        assertTrue(unida().allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertTrue(unida().allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40));

        String[] abiertas = {"nopass", "", app.getString(R.string.none)};
        for (int i = 0; i < abiertas.length; i++) {
            abrir("WIFI:T:" + abiertas[i] + ";S:Abierta" + i + ";P:;;", "QR_CODE");
            assertEquals("\"Abierta" + i + "\"", unida().SSID);
            assertTrue(unida().allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
            assertNull(unida().preSharedKey);
        }
    }

    @Test
    public void conElWifiApagadoLoEnciendeYEsperaLaConexion() throws Exception {
        ConnectivityManager red = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(red).setActiveNetworkInfo(null);
        wifi.setWifiEnabled(false);

        // Robolectric's Wi-Fi connects on reconnect(), so the dialog may close at once or a
        // poll later.
        abrir("WIFI:T:WPA;S:Casa;P:clave123;;", "QR_CODE");
        assertTrue(wifi.isWifiEnabled());
        assertEquals("\"Casa\"", unida().SSID);
        Dialog espera = ShadowDialog.getLatestDialog();
        assertTrue(espera instanceof ProgressDialog);
        for (int i = 0; i < 500 && espera.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(NetworkInfo.State.CONNECTED, red.getActiveNetworkInfo().getState());
        assertFalse(espera.isShowing());
    }

    @Test
    public void unCorreoAbreElSelectorConDireccionAsuntoYCuerpo() {
        Resultado_Texto resultado = abrir("MATMSG:TO:ana@correo.com;SUB:Hola;BODY:Nos vemos;;", "QR_CODE");
        assertEquals("EMAIL", titulo(resultado));
        Intent selector = shadowOf(resultado).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent correo = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, correo.getAction());
        assertEquals("mailto:", correo.getDataString());
        assertArrayEquals(new String[] {"ana@correo.com"}, correo.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hola", correo.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Nos vemos", correo.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void compartirMandaLaImagenYElTexto() throws Exception {
        Resultado_Texto resultado = abrir("Hola mundo", "QR_CODE");
        assertEquals("Hola mundo", leer(compartido(resultado, "Hola mundo")));
    }

    @Test
    public void atrasSinAnuncioVuelveAlInicio() {
        Resultado_Texto resultado = abrir("Hola mundo", "QR_CODE");
        resultado.onBackPressed();
        siguiente(resultado, home.class);
    }
}
