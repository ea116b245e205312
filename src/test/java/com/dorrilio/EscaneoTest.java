/*
 * Robolectric tests of the scan path. They cover home's buttons, a simulated camera fed a drawn QR
 * frame until EscanerQR finishes, and Resultado_Texto's handling of plain text, other formats,
 * URLs, Wi-Fi and mail payloads. Each test gets a fresh home from the field initializers, and its
 * shadow collects the activities it starts. Helpers imported from GeneradoresTest open the started
 * screens and decode bitmaps. Wi-Fi checks read ShadowWifiManager's record of the last enabled
 * network and its saved configurations.
 */
package com.dorrilio;

import static com.dorrilio.GeneradoresTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.hardware.Camera;
import android.net.*;
import android.net.wifi.*;
import android.os.Looper;
import android.util.Pair;
import android.view.TextureView;
import android.widget.TextView;
import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.camera.*;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** home, a scan through Robolectric's camera shadow, and Resultado_Texto. */
@RunWith(RobolectricTestRunner.class)
public class EscaneoTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own resumed home and an empty
     * queue of started activities.
     */
    private final home inicio = Robolectric.buildActivity(home.class).setup().get();
    private final ShadowActivity sombra = shadowOf(inicio);
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /**
     * Clicks scan, checks that EscanerQR was started and returns that intent, so the test can
     * answer it through receiveResult as the system would.
     */
    private Intent escanear() {
        inicio.findViewById(R.id.btn_escanear).performClick();
        Intent escaneo = sombra.getNextStartedActivity();
        assertEquals(EscanerQR.class.getName(), escaneo.getComponent().getClassName());
        return escaneo;
    }

    @Test
    public void losBotonesAbrenElGeneradorYElEscanerYUnEscaneoCanceladoNoAbreNada() {
        inicio.findViewById(R.id.btn_generar).performClick();
        siguiente(inicio, GeneradorQR.class);

        Intent escaneo = escanear();
        // Null data leaves the result without contents, so nothing must be started.
        sombra.receiveResult(escaneo, Activity.RESULT_CANCELED, null);
        assertNull(sombra.getNextStartedActivity());
    }

    @Test
    public void unCodigoVistoPorLaCamaraAbreElResultado() throws Exception {
        // Every media source gets an empty MediaInfo, so ShadowMediaPlayer accepts any source set
        // during the scan.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo trasera = new Camera.CameraInfo();
        trasera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The permission plus one back-facing camera at id 0 let the scanner open a camera at all.
        ShadowCamera.addCameraInfo(0, trasera);

        Intent escaneo = escanear();
        EscanerQR escaner = Robolectric.buildActivity(EscanerQR.class, escaneo).setup().get();

        // Robolectric never makes a TextureView available: hand the preview one a surface.
        BarcodeView vista = escaner.barcodeView.getBarcodeView();
        TextureView textura = (TextureView) vista.getChildAt(0);
        textura.setSurfaceTexture(new SurfaceTexture(0));
        textura.getSurfaceTextureListener().onSurfaceTextureAvailable(textura.getSurfaceTexture(), textura.getWidth(), textura.getHeight());

        // The preview and the camera open asynchronously, so both are polled before the frame is
        // built.
        esperar(() -> vista.isPreviewActive() && camara(vista) != null);
        Camera camara = camara(vista);
        byte[] cuadro = cuadro(camara.getParameters().getPreviewSize(), vista.getPreviewFramingRect(), "Hola desde la cámara");

        // A frame fed before the decoder asks for one is dropped, so frames go on until it decodes.
        esperar(() -> {
            // Each round delivers the same frame; the scanner finishing is taken as the sign that
            // it decoded and set its result.
            shadowOf(camara).invokePreviewCallback(cuadro);
            return escaner.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(escaner).getResultCode());
        // Hands the scanner's result to home, which should then open Resultado_Texto.
        sombra.receiveResult(escaneo, Activity.RESULT_OK, shadowOf(escaner).getResultIntent());

        Resultado_Texto resultado = siguiente(inicio, Resultado_Texto.class);
        assertEquals("QR_CODE", resultado.getIntent().getStringExtra("formato"));
        assertEquals("Hola desde la cámara", resultado.resultText.getText().toString());
    }

    /** The camera that the view opened; CameraInstance.getCameraManager() is protected. */
    private static Camera camara(BarcodeView vista) throws Exception {
        Method manager = CameraInstance.class.getDeclaredMethod("getCameraManager");
        manager.setAccessible(true);
        return ((CameraManager) manager.invoke(vista.getCameraInstance())).getCamera();
    }

    /** Runs the main looper until the condition holds; the library works on its own threads. */
    private static void esperar(Callable<Boolean> condicion) throws Exception {
        // At most 1000 rounds of idling plus a 10 ms sleep, about ten seconds; the final assert
        // makes a timeout fail instead of passing silently.
        for (int i = 0; i < 1000 && !condicion.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condicion.call());
    }

    /** An NV21 frame whose luminance holds a QR code of the text in the part the decoder reads. */
    private static byte[] cuadro(Camera.Size size, Rect lectura, String texto) throws Exception {
        // The code is a square on the shorter side: a 400x300 framing rectangle gives a 300-pixel
        // square.
        int lado = Math.min(lectura.width(), lectura.height());
        BitMatrix qr = new MultiFormatWriter().encode(texto, BarcodeFormat.QR_CODE, lado, lado);
        // NV21 is a full-size luminance plane followed by interleaved chroma at half that size:
        // 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] cuadro = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the frame has no colour; the luminance plane is overwritten
        // below.
        Arrays.fill(cuadro, (byte) 128);
        int x0 = lectura.centerX() - lado / 2, y0 = lectura.centerY() - lado / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Pixels outside the square, or on light modules, are white (255); only dark
                // modules inside it are 0, and the bounds checks keep qr.get within the matrix.
                boolean oscuro = x >= x0 && y >= y0 && x - x0 < qr.getWidth() && y - y0 < qr.getHeight() && qr.get(x - x0, y - y0);
                cuadro[y * size.width + x] = (byte) (oscuro ? 0 : 255);
            }
        }
        return cuadro;
    }

    /**
     * Opens the result screen directly with the extras that home would pass.
     */
    private Resultado_Texto abrir(String texto, String formato) {
        Intent intent = new Intent(app, Resultado_Texto.class).putExtra("texto", texto).putExtra("formato", formato);
        return Robolectric.buildActivity(Resultado_Texto.class, intent).setup().get();
    }

    private static String titulo(Resultado_Texto resultado) {
        return resultado.<TextView>findViewById(R.id.titulo).getText().toString();
    }

    /** The network that the screen last switched to, with disableOthers set. */
    private WifiConfiguration unida() {
        // first is the network id, second the disableOthers flag.
        Pair<Integer, Boolean> ultima = shadowOf(wifi).getLastEnabledNetwork();
        assertTrue(ultima.second);
        return shadowOf(wifi).getWifiConfiguration(ultima.first);
    }

    @Test
    public void unTextoSeMuestraSeleccionableSeRedibujaComoQrYSeComparte() throws Exception {
        Resultado_Texto resultado = abrir("Hola mundo", "QR_CODE");
        assertEquals("Hola mundo", resultado.resultText.getText().toString());
        assertTrue(resultado.resultText.isTextSelectable());
        // A QR code is redrawn 250 pixels high, while the CODE_128 case below gets 100.
        assertEquals(250, resultado.resultBitmap.getHeight());
        assertEquals("Hola mundo", leer(resultado.resultBitmap));
        assertNull(shadowOf(resultado).getNextStartedActivity());
        assertEquals("Hola mundo", leer(compartido(resultado, "Hola mundo")));
    }

    @Test
    public void otroFormatoSeRedibujaEnElSuyoYSeBuscaEnLaWeb() throws Exception {
        Resultado_Texto resultado = abrir("ABC 123", "CODE_128");
        assertEquals(resultado.getString(R.string.barcode), titulo(resultado));
        assertEquals(100, resultado.resultBitmap.getHeight());
        assertEquals("ABC 123", leer(resultado.resultBitmap));
        Intent busqueda = shadowOf(resultado).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, busqueda.getAction());
        // The space in the text becomes + in the search query.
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
        // The second case puts S before T, so the fields must be read by key, not by position.
        String[][] casos = {{"WIFI:T:WPA;S:Casa;P:clave123;;", "Casa", "clave123"},
                {"WIFI:S:Oficina;T:WPA;P:clave456;;", "Oficina", "clave456"}};
        for (String[] caso : casos) {
            Resultado_Texto resultado = abrir(caso[0], "QR_CODE");
            assertEquals("WIFI", titulo(resultado));
            assertEquals(resultado.getString(R.string.new_wifi), ShadowToast.getTextOfLatestToast());
            assertEquals("\"" + caso[1] + "\"", unida().SSID);
            assertEquals("\"" + caso[2] + "\"", unida().preSharedKey);
        }
        // Casa's id is kept to show that scanning it again reuses the saved network: a connecting
        // toast with its name, still two networks, and the same id enabled last.
        int casa = wifi.getConfiguredNetworks().stream().filter(red -> red.SSID.equals("\"Casa\"")).findFirst().get().networkId;

        Resultado_Texto otraVez = abrir("WIFI:T:WPA;S:Casa;P:clave123;;", "QR_CODE");
        assertEquals(otraVez.getString(R.string.conectando) + "Casa", ShadowToast.getTextOfLatestToast());
        assertEquals(2, wifi.getConfiguredNetworks().size());
        assertEquals(casa, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    @Test
    public void redesWepYAbiertas() {
        abrir("WIFI:T:WEP;S:Vieja;P:clave;;", "QR_CODE");
        // WEP puts the quoted key in slot 0 and transmits with index 0, with no key management and
        // the WEP40 group cipher.
        assertEquals("\"clave\"", unida().wepKeys[0]);
        assertEquals(0, unida().wepTxKeyIndex);
        assertTrue(unida().allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertTrue(unida().allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40));

        // Three spellings of an open network: nopass with no P field, an empty type, and the app's
        // own none string; each must give no key management and no pre-shared key.
        String[] abiertas = {"nopass", "", app.getString(R.string.none)};
        for (int i = 0; i < abiertas.length; i++) {
            abrir("WIFI:T:" + abiertas[i] + ";S:Abierta" + i + (i == 0 ? ";;" : ";P:;;"), "QR_CODE");
            assertEquals("\"Abierta" + i + "\"", unida().SSID);
            assertTrue(unida().allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
            assertNull(unida().preSharedKey);
        }
    }

    @Test
    public void conElWifiApagadoLoEnciendeYEsperaLaConexion() throws Exception {
        ConnectivityManager red = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network and Wi-Fi off: the screen must switch Wi-Fi on and show a
        // ProgressDialog until the connection is up.
        shadowOf(red).setActiveNetworkInfo(null);
        wifi.setWifiEnabled(false);

        // Robolectric's Wi-Fi connects on reconnect(): the dialog may close at once.
        abrir("WIFI:T:WPA;S:Casa;P:clave123;;", "QR_CODE");
        assertTrue(wifi.isWifiEnabled());
        assertEquals("\"Casa\"", unida().SSID);
        Dialog espera = ShadowDialog.getLatestDialog();
        assertTrue(espera instanceof ProgressDialog);
        // Up to 500 rounds of 10 ms waiting for the dialog to close.
        for (int i = 0; i < 500 && espera.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(NetworkInfo.State.CONNECTED, red.getActiveNetworkInfo().getState());
        assertFalse(espera.isShowing());
    }

    @Test
    public void unCorreoAbreElSelectorConDireccionAsuntoYCuerpo() {
        // The payload holds a backslash-escaped colon and semicolon, which the screen must
        // unescape in the subject and body.
        Resultado_Texto resultado = abrir("MATMSG:TO:ana@correo.com;SUB:Re\\: hola;BODY:Nos vemos\\; chao;;", "QR_CODE");
        assertEquals("EMAIL", titulo(resultado));
        Intent selector = shadowOf(resultado).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent correo = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, correo.getAction());
        assertEquals("mailto:", correo.getDataString());
        assertArrayEquals(new String[] {"ana@correo.com"}, correo.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Re: hola", correo.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Nos vemos; chao", correo.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void atrasSinAnuncioVuelveAlInicio() {
        Resultado_Texto resultado = abrir("Hola mundo", "QR_CODE");
        // The interstitial stub never loads, so back goes straight to home.
        resultado.onBackPressed();
        siguiente(resultado, home.class);
    }
}
