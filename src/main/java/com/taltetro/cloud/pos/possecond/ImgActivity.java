/*
 * Shows one image full screen, loading the small "surl" image as a preview and the full "url"
 * image over it. The progress bar's visibility is the shared flag: it is hidden when the full
 * image finishes. The preview is only drawn while the bar is still visible. Tapping the frame
 * closes the screen.
 */
package com.taltetro.cloud.pos.possecond;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.tdhelper.R;

/**
 * 图片详情页面
 */
public class ImgActivity extends BaseActivity {
  /**
   * 默认配置，在initView方法中初始化
   */
  public DisplayImageOptions defaultDisplayImageOptions;
  private ProgressBar pb;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.img);
    setcolor(this, R.color.white_color);
    initView();
  }

  private void initView() {
    String url = getIntent().getStringExtra("url");
    String surl = getIntent().getStringExtra("surl");
    final ImageView img = (ImageView) findViewById(R.id.img);
    FrameLayout fl = (FrameLayout) findViewById(R.id.fl);
    ImageLoader loder = ImageLoader.getInstance();
    pb = (ProgressBar) findViewById(R.id.pb);
    // Loaded with default options, without the memory and disk caching set below.
    loder.loadImage(surl, new SimpleImageLoadingListener() {
      @Override
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // If the full image has already completed and hidden the bar, the preview is dropped so it
        // cannot overwrite the full image.
        if (pb.getVisibility() != View.GONE) {
          img.setImageBitmap(loadedImage);
        }
      }
    });

    defaultDisplayImageOptions =
        new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    // Only completion is handled; after a failure or cancel the bar stays visible, so a preview
    // arriving later is still shown.
    loder.displayImage(url, img, defaultDisplayImageOptions, new ImageLoadingListener() {

      @Override
      public void onLoadingStarted(String imageUri, View view) {
      }

      @Override
      public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
      }

      @Override
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        pb.setVisibility(View.GONE);
      }

      @Override
      public void onLoadingCancelled(String imageUri, View view) {
      }
    });
    // A tap anywhere on the frame closes the page.
    fl.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

}
