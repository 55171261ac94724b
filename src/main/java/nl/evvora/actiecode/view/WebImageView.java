package nl.evvora.actiecode.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import nl.evvora.actiecode.data.ImageManager;

/**
 * Ties an ImageView to a URL and the bitmap loaded for it.
 */
public class WebImageView {
	
	private String url;
	private Bitmap bitmap;
	
	private ImageView imageView;
	
	/**
	 * Constructs a new WebImageView for the given ImageView
	 */
	public WebImageView(ImageView  pImageView) {
		imageView = pImageView;
	}
	
	public final Bitmap getBitmap() {
		
		return bitmap;
	}
	/**
	 * Sets the Bitmap property of the image
	 * Calling this function will change the image 
	 * @param	pBitmap	the Bitmap instance
	 */
	public void setBitmap(final Bitmap pBitmap) {
		// The image is shown only when the view's context is an Activity. Otherwise the bitmap is
		// just stored.
		bitmap = pBitmap;
		// Read once, because dispose() may null the field on the UI thread meanwhile.
		final ImageView view = imageView;
		if(view != null && view.getContext() != null){
			if(view.getContext() instanceof Activity){
				((Activity)view.getContext()).runOnUiThread(new  Runnable() {
					
					@Override
					public void run() {
						// Checked again on the UI thread because dispose() may null the view
						// before this runs.
						if(imageView != null){
							ImageManager.hideLoading(imageView);
							imageView.setImageBitmap(pBitmap);
						}
					}
				});
			}
		}
	}	
	
	public final String getImageUrl() {
		
		return url;
	}
	/**
	 * Sets the image URL
	 * @param	pUrl
	 */
	public final void setImageUrl(final String pUrl) {
		// A new URL drops the old bitmap. The same URL reuses it without reloading.
		if(url == null || !url.equals(pUrl)) {
			url = pUrl;
			bitmap = null;
		}
		load();
	}
	private void load() {
		if(bitmap == null) {
			if(url != null) {
				ImageManager.showLoading(imageView);
				ImageManager.getInstance().setImage(url, this);
			}
		} else {
			setBitmap(bitmap);
		}
	}

	/**
	 * Call once only. After this, imageView is null and later setBitmap calls do not touch any
	 * view.
	 */
	public void dispose() {
		imageView.setImageBitmap(null);
		imageView = null;

		if (bitmap!=null) {
			bitmap = null;
		}
	}

	public ImageView getImageView() {
		return this.imageView;
	}

}
