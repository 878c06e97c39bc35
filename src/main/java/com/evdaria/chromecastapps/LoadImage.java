/*
 * Shows one image URL from the launching intent full-screen with Glide and closes on a tap, with a
 * zoom-out exit animation each time it finishes.
 */
package com.evdaria.chromecastapps;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * A screenshot of a post at full size, from the "image_url" extra. A tap or Back closes it.
 */
public class LoadImage extends AppCompatActivity {

  private static final String TAG = "LoadImage";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_load_image);
    String image_url = getIntent().getStringExtra("image_url");
    Log.d(TAG, "Loading " + image_url);
    ImageView iv = findViewById(R.id.loaded_image);
    // The load is tied to this activity, so Glide drops it when the screen is destroyed. A load
    // still pending after 10 s fails.
    Glide.with(this).load(image_url).timeout(10000).into(iv);
    iv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  @Override
  public void finish() {
    super.finish();
    // The tap and Back both end in finish(), so both get the same transition: none for the screen
    // below and zoom_exit for this one.
    overridePendingTransition(0, R.anim.zoom_exit);
  }
}
