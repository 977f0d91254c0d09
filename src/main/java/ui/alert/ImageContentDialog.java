/*
 * Full-screen zoomable image viewer hosting one SubsamplingScaleImageView. The view decodes whole
 * images and tiles through the Picasso-based decoder classes. setImage accepts either a Uri or an
 * in-memory Bitmap.
 */
package ui.alert;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import ui.image.PicassoDecoder;
import ui.image.PicassoRegionDecoder;

public class ImageContentDialog extends ContentDialog<SubsamplingScaleImageView> {


  public ImageContentDialog(Context context) {
    super(context);
  }

  /**
   * Assigned during the super constructor through getView, so it must stay without an initializer.
   * An explicit "= null" would run after super returns and drop the view already added to the
   * dialog.
   */
  private SubsamplingScaleImageView view;

  public void setImage(Uri imageUr) {
    getView().setImage(ImageSource.uri(imageUr));
  }

  public void setImage(Bitmap bitmap) {
    getView().setImage(ImageSource.bitmap(bitmap));
  }

  @Override
  protected SubsamplingScaleImageView getView() {
    // Lazy creation gives the container and later setImage calls the same view instance.
    if (view == null) {
      view = new SubsamplingScaleImageView(getContext());
      view.setBitmapDecoderClass(PicassoDecoder.class);
      view.setRegionDecoderClass(PicassoRegionDecoder.class);
      // Every image event callback is empty, so readiness and load errors trigger no action here.
      view.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
        @Override
        public void onReady() {}

        @Override
        public void onImageLoaded() {}

        @Override
        public void onPreviewLoadError(Exception e) {}

        @Override
        public void onImageLoadError(Exception e) {}

        @Override
        public void onTileLoadError(Exception e) {}

        @Override
        public void onPreviewReleased() {}
      });
    }
    return view;
  }

}
