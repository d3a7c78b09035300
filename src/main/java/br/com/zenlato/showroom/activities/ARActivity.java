/*
 * Shows one serie's TV picture over the live camera preview, with one button for each TV size in
 * the intent to resize the picture. onCreate finds the serie by its image name and sets the
 * activity's result at once. It then builds the size buttons and registers for surface callbacks.
 * The camera opens only through startPreview, which both surfaceCreated and the permission answer
 * call, because either one can arrive last. surfaceDestroyed releases the camera, and the next
 * surface opens it again.
 */
package br.com.zenlato.showroom.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.zenlato.showroom.R;
import br.com.zenlato.showroom.data.Serie;
import br.com.zenlato.showroom.utils.Global;

import java.io.IOException;

/**
 * The serie's TV over the camera's preview, at the size chosen. Extras: "serie", the number in
 * the serie's image name, and "tv_sizes". It returns the serie's name in extra "tv1_serie".
 */
public class ARActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Non-null only while a preview runs; startPreview checks it so a second call never opens the
     * camera twice.
     */
    private Camera camera;
    // The preview's surface while it exists
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar);

        // A missing "serie" extra gives 0 and the name "lm0". The loop then matches nothing and
        // sets no result, so the caller gets RESULT_CANCELED.
        String image = "lm" + getIntent().getIntExtra("serie", 0);
        for (Serie serie : Global.getSerieList(this).getSeries())
            if (serie.getImage().equals(image))
                setResult(RESULT_OK, new Intent().putExtra("tv1_serie", serie.getName()));

        final ImageView tv = (ImageView) findViewById(R.id.tv_picture);
        tv.setImageResource(getResources().getIdentifier("textura_" + image, "raw", getPackageName()));
        LinearLayout sizes = (LinearLayout) findViewById(R.id.sizes);
        // The "tv_sizes" extra must be present, since a null list makes this for-each throw
        // NullPointerException.
        for (final int size : getIntent().getIntegerArrayListExtra("tv_sizes")) {
            Button button = new Button(this);
            button.setText(size + "\"");
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // In proportion to the size: a 100" TV would span the screen's width.
                    ViewGroup.LayoutParams lp = tv.getLayoutParams();
                    // Multiplying before dividing keeps integer precision. On a 1280 px wide
                    // screen, 55" gives 1280*55/100 = 704 px wide and 704*9/16 = 396 px high.
                    lp.width = getResources().getDisplayMetrics().widthPixels * size / 100;
                    lp.height = lp.width * 9 / 16;
                    tv.setLayoutParams(lp);
                }
            });
            sizes.addView(button);
        }

        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
        // A denied request still reaches onRequestPermissionsResult, but its startPreview call
        // returns at the permission check, so no preview starts.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        startPreview();
    }

    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Opens the camera once the surface exists and the camera may be used. */
    private void startPreview() {
        if (camera != null || holder == null
                || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            return;
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        camera.startPreview();
    }
}
