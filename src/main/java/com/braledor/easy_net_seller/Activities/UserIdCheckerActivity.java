/*
 * Shows a subscriber's service page, which it reaches in one of two ways: with a non-empty "id"
 * extra it goes straight to showUser; otherwise it starts a camera barcode scan and stores the
 * first decoded value as that extra before showUser runs. The camera needs the runtime permission:
 * openCamera asks for it, and onRequestPermissionsResult opens the camera again on a grant and
 * closes the screen otherwise. showUser hides the camera preview and puts a single
 * UserServiceFragment in the ViewPager.
 */
package com.braledor.easy_net_seller.Activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.braledor.easy_net_seller.Adapters.ViewPagerAdapter;
import com.braledor.easy_net_seller.Fragments.UserServiceFragment;
import com.braledor.easy_net_seller.R;

import java.io.IOException;

/**
 * Shows the subscriber in the "id" extra. Without one it first scans a QR code, and the scanned
 * text becomes the "id" extra.
 */
public class UserIdCheckerActivity extends AppCompatActivity {
    /**
     * Request code that onRequestPermissionsResult matches to recognise the camera request.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    ViewPager viewPager;
    SurfaceView surfaceView;
    CameraSource cameraSource;
    BarcodeDetector barcodeDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_id_checker);
        viewPager = findViewById(R.id.viewPager);
        surfaceView = findViewById(R.id.surfaceView);
        if (TextUtils.isEmpty(getIntent().getStringExtra("id"))) {
            // ALL_FORMATS accepts any barcode type, not only QR codes.
            barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build();
            // The preview size is only requested; the camera source uses a supported size near
            // 1920x1080.
            cameraSource = new CameraSource.Builder(this, barcodeDetector)
                    .setRequestedPreviewSize(1920, 1080)
                    .setAutoFocusEnabled(true)
                    .build();
            barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
                @Override
                public void release() {
                }

                @Override
                public void receiveDetections(Detector.Detections<Barcode> detections) {
                    // Called for every processed frame, off the main thread, so the UI work below
                    // is posted to surfaceView.
                    final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                    if (barcodes.size() > 0) {
                        surfaceView.post(() -> {
                            // Frames keep coming until the camera is released: the first code wins.
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("id"))) return;
                            // Only the first detected barcode is used, and its displayValue
                            // becomes the id.
                            getIntent().putExtra("id", barcodes.valueAt(0).displayValue);
                            // Releasing the camera stops further frames before the user page is
                            // shown.
                            cameraSource.release();
                            showUser();
                        });
                    }
                }
            });
            openCamera();
        } else {
            showUser();
        }
    }

    private void showUser() {
        surfaceView.setVisibility(View.GONE);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new UserServiceFragment());
        viewPager.setAdapter(adapter);
    }

    private void openCamera() {
        try {
            // Starts the preview only when the permission is already held; otherwise the answer
            // arrives later in onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                cameraSource.start(surfaceView.getHolder());
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        } catch (IOException e) {
            // A failure to start the camera is only logged, and the screen stays as it is.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults (the request was cancelled), a denial or any other request code
        // all finish the activity.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            finish();
        }
    }
}
