/*
 * Shows one image full screen, from the path in the "image" extra, with pinch-to-zoom and a banner
 * ad. The full-screen window flags are set before setContentView, and Glide loads the image with a
 * placeholder. The close button goes through onBackPressed, so both ways out use the same slide
 * transition.
 */
package net.sollevo.fake.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.sollevo.fake.R;

public class FullScreenShowImageActivity extends AppCompatActivity {
  private ImageButton closeImageButton;
  private ImageView imageViewPreview;
  private ProgressBar progressBar;
  private AdView mAdView;
  private String image;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    image = getIntent().getStringExtra("image");
    // Must run before setContentView, because Android rejects window feature requests once content
    // has been added.
    setupFullScreenActivity();
    setContentView(R.layout.activity_show_image);
    initialComponents();
    setComponentsValues();
    loadAd();
  }

  private void setComponentsValues() {
    closeImageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });
    Glide.with(FullScreenShowImageActivity.this)
      .load(image)
      .apply(new RequestOptions().placeholder(R.drawable.default_user))
      .into(imageViewPreview);
    // Hidden as soon as the load is started. Glide loads asynchronously, so this does not wait for
    // the image.
    progressBar.setVisibility(View.INVISIBLE);

    // Enables pinch-to-zoom on the preview
    new PhotoViewAttacher(imageViewPreview);
  }

  private void initialComponents() {
    closeImageButton = findViewById(R.id.close);
    imageViewPreview = findViewById(R.id.image_preview);
    progressBar = findViewById(R.id.pbLoader);
    mAdView = findViewById(R.id.adView);
  }

  private void loadAd() {
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);
  }

  /**
   * Setting up full screen
   */
  private void setupFullScreenActivity() {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Replaces the default exit animation with a slide for both the back key and the close button.
    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    finish();
  }
}
