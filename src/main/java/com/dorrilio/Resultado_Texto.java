/*
 * Shows the decoded text of a scanned code, acts on it by its prefix or format, and redraws it as
 * an image that can be shared. onCreate reads the "texto" and "formato" extras. It opens
 * http/https links in a viewer, joins WIFI: payloads through connectToWifi, hands MATMSG payloads
 * to a mail app, and opens a web search for any format other than QR_CODE. It then re-encodes the
 * text with ZXing into a bitmap, which the share button writes as a JPEG and sends through a
 * FileProvider URI. wifiCredentials is shared by the Wi-Fi parsing, connectToWifi and the email
 * branch, and closing the interstitial or pressing back leads to the home activity.
 */
package com.dorrilio;

import androidx.appcompat.app.AppCompatActivity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

public class Resultado_Texto extends AppCompatActivity
{
    public TextView resultText;
    /**
     * Slot 0 holds the security type, 1 the password and 2 the SSID; the email branch reuses the
     * same slots for address, body and subject.
     */
    public String[] wifiCredentials = new String[3];
    public WifiManager wifiManager;
    public List<WifiConfiguration> wifiConfigs;
    /**
     * Created empty in onCreate before connectToWifi fills it, so connectToWifi must not run
     * earlier.
     */
    public WifiConfiguration wifiConfig;
    /**
     * Stays -1 until a saved network matches the SSID or addNetwork returns an id.
     */
    public int networkId = -1;
    public ProgressDialog progressDialog;
    public Bitmap resultBitmap;
    public int waitSeconds = 0;
    public InterstitialAd interstitialAd;
    /**
     * Polls connectivity once a second while Wi-Fi is switching on, off the UI thread, so the
     * toast has to go through runOnUiThread; the dialog is dismissed whether the wait ends by
     * connecting or by timing out.
     */
    public final Thread connectionThread = new Thread() {
        public void run() {
            try {
                while (isNotConnected(Resultado_Texto.this, Resultado_Texto.this)) {

                    waitSeconds++;
                    Thread.sleep(1000);
                    // The counter rises before each one-second sleep, so the tenth pass reaches 10
                    // and gives up after about ten seconds.
                    if (waitSeconds == 10) {
                        progressDialog.dismiss();
                        runOnUiThread(() -> Toast.makeText(Resultado_Texto.this, getString(R.string.error_red), Toast.LENGTH_SHORT).show());
                        break;
                    }
                }
                progressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Returns true unless the active network reports CONNECTED; a missing ConnectivityManager or
     * no active network both count as not connected, and the activity argument is not read.
     */
    public static boolean isNotConnected(Resultado_Texto activity, Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;


        return !(netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * Fills wifiConfig from wifiCredentials and switches the device to that network. SSID and keys
     * are wrapped in double quotes, the form WifiConfiguration uses for plain text, so SSID Home
     * becomes "Home" with quotes. WPA sets preSharedKey, WEP puts the key in slot 0 with WEP40 and
     * no key management, and an empty type, "nopass" or the localised none string allows an open
     * network; any other type leaves security unset.
     */
    public final void connectToWifi()
    {
            this.wifiConfig.SSID = "\"" + this.wifiCredentials[2] + "\"";
            if (this.wifiCredentials[0].equals("WPA")) {
                this.wifiConfig.preSharedKey = "\"" + this.wifiCredentials[1] + "\"";
            }

            if (this.wifiCredentials[0].equals("WEP")) {
                this.wifiConfig.wepKeys[0] = "\"" + this.wifiCredentials[1] + "\"";
                this.wifiConfig.wepTxKeyIndex = 0;
                this.wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                this.wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            }

            if (this.wifiCredentials[0].equals("") || this.wifiCredentials[0].equals("nopass") || this.wifiCredentials[0].equals(getString(R.string.none))) {
                this.wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }

                // When the saved-network list comes back null the method ends here with no toast
                // and no connection attempt.
                this.wifiConfigs = this.wifiManager.getConfiguredNetworks();
                if (this.wifiConfigs == null) {
                } else {
                    this.wifiConfigs = this.wifiManager.getConfiguredNetworks();
                    boolean flag = false;
                    Iterator i = this.wifiConfigs.iterator();

                    // Compares saved SSIDs in their quoted form; the first match supplies
                    // networkId, so a known network is reused instead of being added a second
                    // time.
                    while (i.hasNext()) {
                        WifiConfiguration wifiConfig2 = (WifiConfiguration) i.next();
                        if (wifiConfig2.SSID != null) {
                            if (wifiConfig2.SSID.equals("\"" + this.wifiCredentials[2] + "\"")) {
                                flag = true;
                                this.networkId = wifiConfig2.networkId;
                                break;
                            }
                        }
                    }

                    String message = this.getString(R.string.new_wifi);
                    if (flag) {
                        // wifi already saved - connect to it
                        message = this.getString(R.string.conectando) + wifiCredentials[2];
                    } else {
                        // new wifi needs to be saved and connected
                        this.networkId = this.wifiManager.addNetwork(this.wifiConfig);
                    }

                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    // Drops the current link, enables the chosen network with attemptConnect true,
                    // which disables the others, then asks the manager to reconnect.
                    this.wifiManager.disconnect();
                    this.wifiManager.enableNetwork(this.networkId, true);
                    this.wifiManager.reconnect();
                }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultado_texto);

        // Loading starts as the screen opens so an ad may be ready by the time back is pressed.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // Pre-scans the wifi configurations set up in the device
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // check already saved wifi networks
        wifiConfigs = wifiManager.getConfiguredNetworks();

            ImageButton QrShare = findViewById(R.id.compartir);
            resultText = findViewById(R.id.resultado);
            TextView titulo = findViewById(R.id.titulo);
            ImageView im = findViewById(R.id.qr_result);

            Intent intent = getIntent();
            // "texto" is the decoded text and "formato" a ZXing BarcodeFormat name later passed to
            // valueOf.
            String content = intent.getStringExtra("texto");
            String type = intent.getStringExtra("formato");
            wifiConfig = new WifiConfiguration();

            // Only onAdClosed acts, starting home, so the navigation from back press finishes once
            // the shown ad is dismissed.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Load errors are only printed. Back press then opens home itself whenever
                    // no interstitial is loaded.
                    System.out.println(adError.getCode());
                }

                @Override
                public void onAdClosed() {
                    Intent intent = new Intent(Resultado_Texto.this, home.class);
                    startActivity(intent);
                }
            });

            if (content.startsWith("http://") || content.startsWith("https://")) {
                titulo.setText("URL");

                Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
                startActivity(open);
            }

            if (content.startsWith("WIFI")) {
                titulo.setText("WIFI");

                // Read the parameters of the qr and store the values in an array
                // Order is automatically set so that when scanning qrs from different readers
                // the order of the wifi parameters will always be coherent to the internal codes
                String[] strings = content.split(";");
                // When the first field is not the type, the first two fields are swapped. The
                // WIFI: prefix stays in first place, so the type is read from the same part.
                if (!strings[0].startsWith("WIFI:T")) {
                    // Example: "WIFI:S:Home;T:WPA;P:pw;;" gives temp "S:Home", then part 0 becomes
                    // "WIFI:T:WPA" and part 1 "S:Home".
                    String temp = strings[0].split(":")[1] + ":" + strings[0].split(":")[2];
                    strings[0] = "WIFI:" + strings[1];
                    strings[1] = temp;
                }
                // split drops trailing empty strings, so "WIFI:T:nopass;S:Cafe;;" has two parts:
                // type nopass, SSID Cafe, empty password.
                if (strings.length < 3) {
                    wifiCredentials[0] = strings[0].split(":")[2];
                    wifiCredentials[2] = strings[1].split(":")[1];
                    wifiCredentials[1] = "";
                } else {
                    // "WIFI:T:" splits to only two pieces because the trailing empty piece is
                    // dropped, which is read as an empty type.
                    if (strings[0].split(":").length == 2) {
                        wifiCredentials[0] = "";
                    } else {
                        wifiCredentials[0] = strings[0].split(":")[2];
                    }
                    if (strings[1].split(":").length == 1) {
                        wifiCredentials[2] = "";
                    } else {
                        wifiCredentials[2] = strings[1].split(":")[1];
                    }
                    // "P:" splits to a single piece, giving an empty password.
                    if (strings[2].split(":").length == 1) {
                        wifiCredentials[1] = "";
                    } else {
                        wifiCredentials[1] = strings[2].split(":")[1];
                    }
                }

                // Turns Wi-Fi on and shows a dialog that only the connection thread dismisses;
                // connectToWifi is still called at once, not after the thread ends.
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.wifi_activando));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    connectionThread.start();
                }
                connectToWifi();
            }

            if (content.startsWith("MATMSG")) {
                titulo.setText("EMAIL");

                // get Strings of email information: receptor, subject, body
                String[] strings = content.split("(?<!\\\\);");
                wifiCredentials[0] = strings[0].split(":")[2];
                // The limit of 2 keeps any colons inside the subject or body.
                wifiCredentials[2] = strings[1].split(":", 2)[1].replaceAll("\\\\(.)", "$1");
                wifiCredentials[1] = strings[2].split(":", 2)[1].replaceAll("\\\\(.)", "$1");

                // send email from other app (not inside QR Code Fast app)
                Intent intent2 = new Intent(Intent.ACTION_SENDTO);
                intent2.setData(Uri.parse("mailto:"));
                intent2.putExtra(Intent.EXTRA_EMAIL, new String[]{wifiCredentials[0]});
                intent2.putExtra(Intent.EXTRA_SUBJECT, wifiCredentials[2]);
                intent2.putExtra(Intent.EXTRA_TEXT, wifiCredentials[1]);
                try {
                    // When no app can handle mailto the chooser call throws and a toast is shown
                    // instead.
                    startActivity(Intent.createChooser(intent2, getString(R.string.conectando)));
                } catch (ActivityNotFoundException ignored) {
                    Toast.makeText(Resultado_Texto.this, getString(R.string.sin_app), Toast.LENGTH_SHORT).show();
                }
            }

            // QR codes are drawn 250 by 250; other formats get a height of 100 to suit a linear
            // barcode.
            int height = 250;
            int width = 250;

            if (!type.equals("QR_CODE")) {
                height = 100;
                titulo.setText(getString(R.string.barcode));
                String url;
                try {
                    // The text is URL-encoded so spaces and symbols survive in the query, e.g. "12
                    // 34" becomes "12+34".
                    url = "http://www.google.com/search?q=" + URLEncoder.encode(content, "UTF-8");
                    Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(open);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            try {
                resultText.setText(content);
                resultText.setTextIsSelectable(true);

                // Encodes the text read back from the TextView, which is the same content set just
                // above.
                String data = String.valueOf(resultText.getText());

                // The format name from the intent chooses which ZXing writer MultiFormatWriter
                // uses.
                com.google.zxing.BarcodeFormat format = com.google.zxing.BarcodeFormat.valueOf(type);
                com.google.zxing.common.BitMatrix m;
                try {
                    m = new MultiFormatWriter().encode(data, format, width, height, null);
                } catch (WriterException e) {
                    throw e;
                } catch (Exception e) {
                    // any other encoder failure is reported as a writer exception
                    throw new WriterException(e);
                }
                // The matrix gives width and height. Pixel (x, y) sits at y*w + x, e.g. (3,
                // 2) in a 250-wide image is index 503. A set cell is black and any other cell
                // white.
                int w = m.getWidth();
                int h = m.getHeight();
                int[] pixels = new int[w * h];
                for (int y = 0; y < h; y++) {
                    int offset = y * w;
                    for (int x = 0; x < w; x++) {
                        pixels[offset + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                }

                // Kept in resultBitmap so the share listener uses the image drawn here.
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
                resultBitmap = bitmap;

                im.setImageBitmap(bitmap);

                QrShare.setOnClickListener(view -> {
                    try {
                        // Each share overwrites the same qr.jpeg in the external cache, compressed
                        // at quality 100.
                        File external = new File(getExternalCacheDir(), "qr.jpeg");
                        FileOutputStream out = new FileOutputStream(external);
                        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                        out.flush();
                        out.close();
                        external.setReadable(true, false);

                        Intent intent1 = new Intent(Intent.ACTION_SEND);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // The authority has to match a FileProvider registered for the app, or
                            // getUriForFile throws and the catch below only prints it.
                            Uri photoURI = FileProvider.getUriForFile(this, "com.dorrilio.provider", external);
                            intent1.putExtra(Intent.EXTRA_STREAM, photoURI);
                            // The decoded text travels with the image.
                            intent1.putExtra(Intent.EXTRA_TEXT, resultText.getText());

                        intent1.setType("image/jpeg");
                        startActivity(Intent.createChooser(intent1, getString(R.string.compartir)));
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                });

            } catch (WriterException Ex) {
                // If encoding fails the image stays empty and the share button never receives a
                // listener.
                Ex.printStackTrace();
            }
        }

    @Override
    public void onBackPressed()
    {
        // Shows the interstitial when one is loaded; otherwise goes straight to home.
        if(interstitialAd.isLoaded()) {
            // Home is then started by onAdClosed once the ad is dismissed.
            interstitialAd.show();
        }else{
            // super.onBackPressed is not called, so this activity is not finished and stays below
            // home on the back stack.
            Intent intent = new Intent(this, home.class);
            startActivity(intent);
        }
    }
}
