/*
 * Shows a pop-up for the coupon that ContextHolder holds as the opened coupon, with its shop logo
 * and online code. After a countdown, or a tap on the shop button, it copies the code to the
 * clipboard and opens the coupon's referer URL with an ACTION_VIEW intent. The countdown is posted
 * on a Handler in onResume and removed in onPause. Both finish and back clear the opened coupon in
 * ContextHolder. The logo arrives later through the setBitmap callback that ImageManager is given.
 */
package nl.evvora.actiecode.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.bo.CouponDetailsBO;
import nl.evvora.actiecode.data.ImageManager;
import nl.evvora.actiecode.fragment.IFragment;
import nl.evvora.actiecode.googleanalytics.AnalitycsManager;
import nl.evvora.actiecode.util.GlobalUtil;

/**
 * Implements pop ups
 * 
 */
public class ShopPopupActivity extends BaseActivity implements View.OnClickListener, IFragment {
	/**
	 * Set only when ContextHolder has an opened coupon; otherwise onCreate finishes without
	 * building the views.
	 */
	private CouponDetailsBO coupon;
	private Handler timerHandler;
	private Runnable timerRunnable;
	/**
	 * Seconds left before the shop opens automatically. It is not reset on pause, so a pop-up
	 * paused at 3 resumes showing 3. Trace from the start: the label shows 5, ticks show 4, 3, 2,
	 * 1, and on the fifth tick the value reaches 0 and switchToShop runs.
	 */
	private int timer = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.open_webshop_screen);
		// Without an opened coupon there is nothing to show, and initViews would dereference a
		// null coupon, so the activity closes at once.
		if (ContextHolder.getInstance().getOpenedCoupon() != null) {
			coupon = ContextHolder.getInstance().getOpenedCoupon();
			initViews();
		} else {
			finish();
		}

	}

	@Override
	public void finish() {
		// Clears the shared opened coupon on every finish, including the one switchToShop calls,
		// so a later pop-up cannot pick up this coupon.
		ContextHolder.getInstance().setOpenedCoupon(null);
		super.finish();
	}

	@Override
	public void onBackPressed()
	{
		ContextHolder.getInstance().setOpenedCoupon(null);
		super.onBackPressed();
	}
	
	protected void initViews() {
		ImageView logoImage = (ImageView) findViewById(R.id.shopLogo);
		// The logo is requested only for a non-blank URL; otherwise the image view keeps whatever
		// the layout gives it.
		if (coupon.getShop() != null && coupon.getShop().getLogo() != null && coupon.getShop().getLogo().trim().length() > 0) {
			// setBitmap compares this URL tag with the loaded URL to drop bitmaps meant for an
			// earlier request.
			logoImage.setTag(R.id.tagImageURL, coupon.getShop().getLogo());
			// Stores the target width, 70 dp converted to pixels, next to the URL tag.
			logoImage.setTag(R.id.tagImageViewWidth, GlobalUtil.convertDpiToPixels(this, 70));
			ImageManager.getInstance().setImage(coupon.getShop().getLogo(), logoImage, this);
		}
		TextView codeText = (TextView) findViewById(R.id.codeText);
		codeText.setOnClickListener(this);
		codeText.setText(coupon.getOnLineCode());
		findViewById(R.id.winkelButton).setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new countdown is built only when none exists; onPause nulls the runnable, so each
		// resume schedules exactly one chain of ticks.
		if (timerRunnable == null) {
			final TextView timerLabel = (TextView) findViewById(R.id.timerText);
			timerLabel.setText(String.valueOf(timer));
			timerHandler = new Handler();
			timerRunnable = new Runnable() {
				@Override
				public void run() {
					timer--;
					// At zero the runnable does not repost itself, so the countdown ends with the
					// switch to the shop.
					if (timer == 0) {
						switchToShop();
					} else {
						timerLabel.setText(String.valueOf(timer));
						timerHandler.postDelayed(timerRunnable, 1000);
					}
				}
			};
			timerHandler.postDelayed(timerRunnable, 1000);
		}
	}

	@Override
	public void onPause() {
		// Removes the pending tick so the shop does not open while the pop-up is paused. Nulling
		// the runnable lets onResume start a fresh chain from the current timer value.
		if (timerHandler != null && timerRunnable != null) {
			timerHandler.removeCallbacks(timerRunnable);
			timerRunnable = null;
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.winkelButton:
			// The analytics source is "Restart" when no pushed shop id is pending, "Push" when the
			// pending id equals this coupon's id, and "PushLost" otherwise. The pending id is
			// cleared after one use, so only the first click-out after a push is attributed to it.
			String source = "Restart";
			String shopPushID = ContextHolder.getInstance().getStringPrefferenceProperty("ITEM_ID_PARAM_LOGGING_SHOP", null);
			if(shopPushID != null)
			{
				if(shopPushID.equals(coupon.getId()))
				{
					source = "Push";
				}
				else
				{
					source = "PushLost";
				}
				ContextHolder.getInstance().setStringPrefferenceProperty("ITEM_ID_PARAM_LOGGING_SHOP", null);
			}
			AnalitycsManager.getInstance().trackEvent("ClickoutOrigin", "tap", source);
			switchToShop();
			break;
		// Tapping the code only copies it; the pop-up stays open and the countdown keeps running.
		case R.id.codeText:
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("label", coupon.getOnLineCode());
			clipboard.setPrimaryClip(clip);
			break;
		}
	}

	/**
	 * Used by both the countdown and the shop button. It always copies the code before leaving, so
	 * the user can paste it in the shop.
	 */
	protected void switchToShop() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("label", coupon.getOnLineCode());
		clipboard.setPrimaryClip(clip);
		String webUrl = coupon.getRefererUrl();
		if (!webUrl.contains("http://") && !webUrl.contains("https://")) {
			webUrl = "http://" + webUrl;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
		startActivity(intent);
		finish();
	}

	/**
	 * Posts to the UI thread, so the image loader may call it from any thread. The bitmap is
	 * applied only if the view's URL tag still equals the loaded URL.
	 */
	@Override
	public void setBitmap(final String url, final Bitmap bitmap, final ImageView view) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (view.getTag(R.id.tagImageURL) != null && view.getTag(R.id.tagImageURL).toString().equals(url)) {
					ImageManager.hideLoading(view);
					view.setImageBitmap(bitmap);
				}
			}
		});
	}
}
