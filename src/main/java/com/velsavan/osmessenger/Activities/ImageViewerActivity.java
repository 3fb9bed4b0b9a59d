/*
 * Shows one image loaded from the "url_image" extra in a network image view, with screenshots
 * blocked and pinch-to-zoom provided by a matrix touch handler.
 */
package com.velsavan.osmessenger.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.R;

public class ImageViewerActivity extends AppCompatActivity {
    private NetworkImageView imageView;
    private ImageLoader imageLoader;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        /*block screenshots*/
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,     WindowManager.LayoutParams.FLAG_SECURE);

        imageView = (NetworkImageView)findViewById(R.id.image_viewer);
        // The loader comes from the app-wide controller instead of being built here.
        imageLoader = AppController.getInstance().getImageLoader();

        try {
            url = getIntent().getStringExtra("url_image");
            // A missing extra gives a null url; the catch covers only a NullPointerException
            // thrown in this block.
            imageView.setImageUrl(url, imageLoader);
        }catch (NullPointerException e){
        }

        /*pinch to zoom*/
        ImageMatrixTouchHandler imageMatrixTouchHandler = new ImageMatrixTouchHandler(this);
        // The zoom handler receives every touch event on the image view.
        imageView.setOnTouchListener(imageMatrixTouchHandler);

    }
}
