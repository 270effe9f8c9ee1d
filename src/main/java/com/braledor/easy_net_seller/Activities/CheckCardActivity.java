/*
 * Looks up a card number that the user types in or scans with the camera as a barcode, and shows
 * the server's verdict. check_card puts the number into a JSON map and loads a local page that
 * encodes it into the shared ApiUtils.PAYLOAD. waitForPlayLoad polls for that payload, and
 * poest_to_check_card then posts it with ApiUtils.KEY as a bearer token. A body status of 200
 * opens CardDetails; every other outcome shows a dialog. On the camera side, the detector's
 * processor hands results to setBarCode, which fills the text field on the UI thread and stops the
 * camera.
 */
package com.braledor.easy_net_seller.Activities;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kinda.alert.KAlertDialog;
import com.braledor.easy_net_seller.Models.CheckCardModel;
import com.braledor.easy_net_seller.NetworkService.APIService;
import com.braledor.easy_net_seller.NetworkService.ApiUtils;
import com.braledor.easy_net_seller.NetworkService.JsonEncoder;
import com.braledor.easy_net_seller.NetworkService.PayloadBody;
import com.braledor.easy_net_seller.NetworkService.WebAppInterface;
import com.braledor.easy_net_seller.R;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CheckCardActivity extends AppCompatActivity {

    Button btn_check;
    LinearLayout btn_qr;
    CameraSource cameraSource;
    BarcodeDetector barcodeDetector;
    SurfaceView surfaceView;
    EditText txt_card;
    RelativeLayout lay_scan;
    /**
     * Request code matched in onRequestPermissionsResult; a result carrying any other code
     * finishes the activity.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    /**
     * Display value of the last scanned barcode, which is also copied to the clipboard.
     */
    String intentData = "";

    WebView webView;
    /**
     * Reused for every check and cleared first, so each request carries only the type and keyword
     * entries.
     */
    HashMap<String, String> playloadMap = new HashMap<>();
    JsonEncoder jsonEncoder;
    String ID;
    /**
     * Held as a field so that both Retrofit callbacks can dismiss the progress dialog they did not
     * create.
     */
    KAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_card);
        btn_check = findViewById(R.id.btn_check);
        btn_qr = findViewById(R.id.btn_qr);
        txt_card = findViewById(R.id.txt_card);
        lay_scan = findViewById(R.id.lay_camera_barcode);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Page scripts reach WebAppInterface under the name "Android"; the encoded payload comes
        // back through this bridge.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        surfaceView = findViewById(R.id.surfaceView);
        // Builds cameraSource here so it exists before either button handler can call start or
        // stop on it.
        initialiseDetectorsAndSources();

        // Toggles the scan panel: a visible panel means the camera is running, so hiding the panel
        // also stops the camera, and showing it starts the camera through the permission check.
        btn_qr.setOnClickListener(v -> {
            if (lay_scan.getVisibility() == View.VISIBLE) {
                lay_scan.setVisibility(View.INVISIBLE);
                cameraSource.stop();
            } else {
                lay_scan.setVisibility(View.VISIBLE);
                openCamera();
            }
        });

        // Checks the input before any request is made: an empty field and one with fewer than 4
        // characters each get their own toast, so "123" is rejected and "1234" is sent.
        btn_check.setOnClickListener(v -> {
            if (TextUtils.isEmpty(txt_card.getText())) {
                Toast.makeText(this, getString(R.string.please_enter_card_number), Toast.LENGTH_SHORT).show();
            } else if (txt_card.getText().toString().length() < 4) {
                Toast.makeText(CheckCardActivity.this, R.string.at_least_4_numbers, Toast.LENGTH_SHORT).show();
            } else {
                check_card(txt_card.getText().toString());
            }
        });
    }

    private void check_card(String pin) {
        pDialog = new KAlertDialog(CheckCardActivity.this, KAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading));
        pDialog.setCancelable(false);
        pDialog.show();
        playloadMap.clear();
        playloadMap.put("type", "pin");
        playloadMap.put("keyword", pin);
        jsonEncoder = new JsonEncoder(playloadMap);
        // Cleared so that the poll waits for this request's payload instead of posting one left
        // over from an earlier call.
        ApiUtils.PAYLOAD = null;
        // The page encodes the JSON and hands the payload back through the "Android" interface
        webView.loadUrl("file:///android_asset/WWW/index2.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // JSONObject.quote turns the JSON into an escaped JavaScript string literal, so
                // key() receives one string argument; {"type":"pin"} is passed as
                // "{\"type\":\"pin\"}".
                webView.loadUrl("javascript:key(" + JSONObject.quote(jsonEncoder.getJson()) + ")");
                // Polling starts only after the script has been triggered, so the first check
                // comes at least one second after the page finishes loading.
                waitForPlayLoad();
            }
        });

    }

    // Polls every second until the encoded payload is available, then posts it
    private void waitForPlayLoad() {
        // The handler binds to the main looper, so each check runs on the UI thread. There is no
        // retry cap: every miss schedules another check one second later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ApiUtils.PAYLOAD == null) {
                    Log.d("Repeat in Charge Card", "to get Playload");
                    waitForPlayLoad();
                } else {
                    poest_to_check_card();
                }
            }
        }, 1000);
    }


    private void poest_to_check_card() {
        // Lenient parsing lets Gson accept responses that are not strictly valid JSON.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Built on every call, so it uses whatever ApiUtils.BASE_URL holds at that moment,
        // including a server choice made on the login screen.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        APIService apiServ = retrofit.create(APIService.class);

        // The token that LoginActivity stored in ApiUtils.KEY authorises the lookup.
        apiServ.get_card_data(new PayloadBody(ApiUtils.PAYLOAD), "Bearer " + ApiUtils.KEY).enqueue(new Callback<CheckCardModel>() {
            @Override
            public void onResponse(Call<CheckCardModel> call, Response<CheckCardModel> response) {
                pDialog.dismiss();
                // A non-2xx HTTP response shows the HTTP reason phrase; only a successful response
                // reaches the body's own status field.
                if (!response.isSuccessful()) {
                    new KAlertDialog(CheckCardActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();
                } else {
                    CheckCardModel checkCardModel = response.body();
                    // The status inside the body is separate from the HTTP code: -1 is shown as an
                    // invalid card, and 200 means the data object is filled in.
                    if (checkCardModel.getStatus() == -1) {
                        new KAlertDialog(CheckCardActivity.this, KAlertDialog.WARNING_TYPE)
                                .setTitleText(getString(R.string.something_went_wrong))
                                .setContentText(getString(R.string.invalid_card))
                                .show();
                    } else if (checkCardModel.getStatus() == 200) {
                        // Passes the card's pin, status, value, use time and user to CardDetails
                        // as separate string-keyed extras.
                        Intent intent = new Intent(CheckCardActivity.this, CardDetails.class);
                        intent.putExtra("card", checkCardModel.getData().getPin());
                        intent.putExtra("status", checkCardModel.getData().getStatus());
                        intent.putExtra("value", checkCardModel.getData().getValue());
                        intent.putExtra("date", checkCardModel.getData().getUsedAt());
                        intent.putExtra("used_by", checkCardModel.getData().getUsedBy());
                        startActivity(intent);
                    } else {
                        // Any other body status is shown as its bare number.
                        new KAlertDialog(CheckCardActivity.this, KAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.something_went_wrong))
                                .setContentText(String.valueOf(checkCardModel.getStatus()))
                                .show();
                    }


                }
            }

            @Override
            public void onFailure(Call<CheckCardModel> call, Throwable t) {
                // Transport or conversion failures also dismiss the progress dialog first, then
                // show the exception message.
                pDialog.dismiss();

                new KAlertDialog(CheckCardActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();

                Log.d("Errorrr", String.valueOf(t.getMessage()));
            }
        });
    }

    private void initialiseDetectorsAndSources() {
        // ALL_FORMATS accepts any barcode type that the detector supports, QR codes included.
        barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        // Only surfaceDestroyed acts: it stops the camera when the preview surface goes away.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                cameraSource.stop();
            }
        });

        // The detector calls this processor for each frame; frames with no barcode are ignored, so
        // the field changes only on a real hit.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() > 0) {
                    setBarCode(barcodes);
                }
            }
        });
    }

    /**
     * With the permission granted, the preview starts on the surface. Otherwise the system asks
     * for it, and onRequestPermissionsResult calls back here once the permission is granted. An
     * IOException from start is only logged.
     */
    private void openCamera() {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                cameraSource.start(surfaceView.getHolder());
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setBarCode(final SparseArray<Barcode> barCode) {
        // Detections arrive off the main thread, so the view changes are posted to run on the UI
        // thread.
        txt_card.post(new Runnable() {
            @Override
            public void run() {
                // Only the first detected barcode is used when one frame holds several.
                intentData = barCode.valueAt(0).displayValue;
                txt_card.setText(intentData);
                copyToClipBoard(intentData);
                lay_scan.setVisibility(View.INVISIBLE);
                try {
                    // Stopping the camera ends further detections, so the scanned value is not
                    // overwritten by later frames.
                    cameraSource.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // release frees the camera and its detector, which is why onResume builds new ones.
            cameraSource.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-creates the detector and camera source that onPause released, so the scan button
        // works after the app returns to the foreground.
        initialiseDetectorsAndSources();
    }

    private void copyToClipBoard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("QR code Scanner", text);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this request code with a non-empty result is handled; a denial, another code, or an
        // empty result (a cancelled prompt) closes the screen.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                finish();
            } else {
                openCamera();
            }
        } else {
            finish();
        }

    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Clear the night mode bits on API 21-24
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            // ANDing with the complement of UI_MODE_NIGHT_MASK zeroes only the night bits and
            // keeps the UI mode type bits.
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
