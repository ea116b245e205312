package com.dorrilio;

import static com.dorrilio.Pantallas.compartido;
import static com.dorrilio.Pantallas.leer;
import static com.dorrilio.Pantallas.siguiente;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.print.ILayoutResultCallback;
import android.print.IPrintDocumentAdapter;
import android.print.IPrintManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentInfo;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The QR image screen, opened from the text generator with a code of "Hola". */
@RunWith(RobolectricTestRunner.class)
public class ImagenQRTest {

    private ImagenQR abrir() {
        TextoQR texto = Robolectric.buildActivity(TextoQR.class).setup().get();
        texto.inputField.setText("Hola");
        texto.findViewById(R.id.crear).performClick();
        return siguiente(texto, ImagenQR.class);
    }

    private static List<ShadowContentResolver.InsertStatement> guardadas(ImagenQR imagen) {
        return shadowOf(imagen.getContentResolver()).getInsertStatements();
    }

    @Test
    public void compartirMandaLaImagenYElTitulo() throws Exception {
        ImagenQR imagen = abrir();
        imagen.titulo.setText("Mi QR");
        assertEquals("Hola", leer(compartido(imagen, "Mi QR")));
    }

    @Test
    public void guardarPideTituloYGuardaEnLaGaleria() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImagenQR imagen = abrir();
        for (String error : new String[] {imagen.getString(R.string.titulo), null}) {
            imagen.titulo.setError(null);
            imagen.findViewById(R.id.guardar).performClick();
            assertEquals(error, imagen.titulo.getError() == null ? null : imagen.titulo.getError().toString());
        }
        assertEquals(0, guardadas(imagen).size());

        imagen.titulo.setText("Mi QR");
        imagen.findViewById(R.id.guardar).performClick();
        ContentValues guardada = guardadas(imagen).get(0).getContentValues();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, guardadas(imagen).get(0).getUri());
        assertEquals("Mi QR", guardada.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("La imagen Mi QR se guardó en la galería", ShadowToast.getTextOfLatestToast());
        assertEquals("", imagen.titulo.getText().toString());
    }

    @Test
    public void sinPermisoGuardarLoPideYNoGuarda() {
        ImagenQR imagen = abrir();
        imagen.titulo.setText("Mi QR");
        imagen.findViewById(R.id.guardar).performClick();
        assertArrayEquals(ImagenQR.storagePermissions, shadowOf(imagen).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, guardadas(imagen).size());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void imprimirMandaUnaFotoDeUnaPaginaAlServicioDeImpresion() throws Exception {
        Map<String, Object> impresion = new HashMap<>();
        IPrintManager servicio = (IPrintManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IPrintManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("print")) {
                        impresion.put("nombre", args[0]);
                        impresion.put("adaptador", args[1]);
                    }
                    return null;
                });
        ShadowServiceManager.addBinderService("print", IPrintManager.class, servicio);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_PRINTING, true);
        System.setProperty("robolectric.createActivityContexts", "true");
        ImagenQR imagen;
        try {
            imagen = abrir();
        } finally {
            System.clearProperty("robolectric.createActivityContexts");
        }

        imagen.findViewById(R.id.imprimir).performClick();
        assertEquals("imprimir", impresion.get("nombre"));

        PrintDocumentInfo[] hoja = new PrintDocumentInfo[1];
        ILayoutResultCallback alTerminar = (ILayoutResultCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ILayoutResultCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onLayoutFinished")) {
                        hoja[0] = (PrintDocumentInfo) args[0];
                    }
                    return null;
                });
        PrintAttributes carta = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        IPrintDocumentAdapter adaptador = (IPrintDocumentAdapter) impresion.get("adaptador");
        adaptador.start();
        adaptador.layout(null, carta, alTerminar, null, 1);
        shadowOf(imagen.getMainLooper()).idle();
        assertEquals(1, hoja[0].getPageCount());
        assertEquals(PrintDocumentInfo.CONTENT_TYPE_PHOTO, hoja[0].getContentType());
    }

    @Test
    public void atrasSinAnuncioVuelveAlInicio() {
        ImagenQR imagen = abrir();
        imagen.onBackPressed();
        siguiente(imagen, home.class);
    }
}
