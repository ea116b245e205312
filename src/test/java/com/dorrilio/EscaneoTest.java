package com.dorrilio;

import static com.dorrilio.Pantallas.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The launcher screen and a scan: home starts EscanerQR, whose camera (Robolectric's camera shadow)
 * sees a QR code; the result goes back to home, which opens Resultado_Texto.
 */
@RunWith(RobolectricTestRunner.class)
public class EscaneoTest {

    private final home inicio = Robolectric.buildActivity(home.class).setup().get();
    private final ShadowActivity sombra = shadowOf(inicio);

    @After
    public void sinCamara() {
        ShadowCamera.clearCameraInfo();
    }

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
        sombra.receiveResult(escaneo, Activity.RESULT_CANCELED, null);
        assertNull(sombra.getNextStartedActivity());
    }

    @Test
    public void unCodigoVistoPorLaCamaraAbreElResultado() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo trasera = new Camera.CameraInfo();
        trasera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, trasera);

        Intent escaneo = escanear();
        EscanerQR escaner = Robolectric.buildActivity(EscanerQR.class, escaneo).setup().get();

        // Robolectric never makes a TextureView available: hand the preview one a surface.
        BarcodeView vista = escaner.barcodeView.getBarcodeView();
        TextureView textura = (TextureView) vista.getChildAt(0);
        textura.setSurfaceTexture(new SurfaceTexture(0));
        textura.getSurfaceTextureListener().onSurfaceTextureAvailable(textura.getSurfaceTexture(), textura.getWidth(), textura.getHeight());

        esperar(() -> vista.isPreviewActive() && camara(vista) != null);
        Camera camara = camara(vista);
        byte[] cuadro = cuadro(camara.getParameters().getPreviewSize(), vista.getPreviewFramingRect(), "Hola desde la cámara");

        // A frame fed before the decoder asks for one is dropped, so frames go on until it decodes.
        esperar(() -> {
            shadowOf(camara).invokePreviewCallback(cuadro);
            return escaner.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(escaner).getResultCode());
        sombra.receiveResult(escaneo, Activity.RESULT_OK, shadowOf(escaner).getResultIntent());

        Resultado_Texto resultado = siguiente(inicio, Resultado_Texto.class);
        assertEquals("QR_CODE", resultado.getIntent().getStringExtra("formato"));
        assertEquals("Hola desde la cámara", resultado.resultText.getText().toString());
    }

    /** The camera that the view opened; CameraInstance.getCameraManager() is protected. */
    private static Camera camara(BarcodeView vista) {
        try {
            Method manager = CameraInstance.class.getDeclaredMethod("getCameraManager");
            manager.setAccessible(true);
            return ((CameraManager) manager.invoke(vista.getCameraInstance())).getCamera();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; the library works on its own threads. */
    private static void esperar(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 1000 && !condicion.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condicion.getAsBoolean());
    }

    /** An NV21 frame whose luminance holds a QR code of the text in the part the decoder reads. */
    private static byte[] cuadro(Camera.Size size, Rect lectura, String texto) throws Exception {
        int lado = Math.min(lectura.width(), lectura.height());
        BitMatrix qr = new MultiFormatWriter().encode(texto, BarcodeFormat.QR_CODE, lado, lado);
        byte[] cuadro = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(cuadro, (byte) 128);
        int x0 = lectura.centerX() - lado / 2;
        int y0 = lectura.centerY() - lado / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean oscuro = x >= x0 && y >= y0 && x - x0 < qr.getWidth() && y - y0 < qr.getHeight() && qr.get(x - x0, y - y0);
                cuadro[y * size.width + x] = (byte) (oscuro ? 0 : 255);
            }
        }
        return cuadro;
    }
}
