/*
 * Shows the details of one coupon. It reads the coupon from the local database when a last-updated
 * marker exists for its id, and otherwise fetches it from the server and saves it. Both loaders
 * report back through handleEvent, which stores the result in the shared coupon field and calls
 * init; init switches to the UI thread and fills the views through initDetailView. The webOpens
 * flag is shared by the two swipe listeners and switchToShop. switchToShop copies the online code
 * and opens the shop popup.
 */
package nl.evvora.actiecode.activity.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.activity.ShopPopupActivity;
import nl.evvora.actiecode.activity.WebViewActivity;
import nl.evvora.actiecode.bo.CouponDetailsBO;
import nl.evvora.actiecode.data.CommonDataManager;
import nl.evvora.actiecode.data.ImageManager;
import nl.evvora.actiecode.data.SQLGetterManager;
import nl.evvora.actiecode.fragment.IFragment;
import nl.evvora.actiecode.googleanalytics.AnalitycsManager;
import nl.evvora.actiecode.sql.SQLDataManager;
import nl.evvora.actiecode.task.DataConsumer;
import nl.evvora.actiecode.task.DataEvent;
import nl.evvora.actiecode.task.DataOperation;
import nl.evvora.actiecode.util.AlertHelper;
import nl.evvora.actiecode.util.Constants;
import nl.evvora.actiecode.util.GlobalUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponDetailsFragment extends BaseAppFragment implements DataConsumer,
		View.OnClickListener, IFragment {

	/**
	 * Duration in milliseconds of every slide animation of the code layout.
	 */
	public final static int ANIMATION_DURATION = 300;

	/**
	 * Descriptions of this many characters or more are collapsed to their first 140 characters
	 * behind a switcher. A 139-character text is shown whole with no switcher, while a text of
	 * exactly 140 gets the switcher even though its short form is the whole text.
	 */
	private static final int SHORT_TEXT_LENGHT = 140;

	/**
	 * Null until one of the loaders sets it; init shows details only when it is non-null.
	 */
	protected CouponDetailsBO coupon;
	protected String couponID;
	/**
	 * Created only on the network path, so handleError must not touch it for the database event
	 * type 0.
	 */
	protected CommonDataManager manager;
	protected SQLGetterManager sqlGetter;

	/**
	 * Flipped by switchText; it chooses between the full and the shortened description.
	 */
	protected boolean descriptionOpened = false;
	/**
	 * Set by switchToShop. The slide listener ignores touches while it is true, and only a long
	 * leftward swipe on the code text sets it back to false.
	 */
	protected boolean webOpens = false;

	/**
	 * The id travels in the arguments bundle under COUPON_ID_PARAM, which onCreateView reads back.
	 */
	public static CouponDetailsFragment newInstance(String couponID) {
		CouponDetailsFragment fragment = new CouponDetailsFragment();
		Bundle args = new Bundle(1);

		args.putString("COUPON_ID_PARAM", couponID);
		fragment.setArguments(args);

		return fragment;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.coupon_details_view,
				container, false);

		// Must be set before loadData, because both the marker key and the request path are built
		// from it.
		couponID = getArguments().getString("COUPON_ID_PARAM");

		initView(fragmentView);
		// loadData shows the activity's loading view, not a view of this fragment, so the activity
		// must already hold it.
		loadData();

		return fragmentView;

	}

	public void initView(View fragmentView) {

		fragmentView.findViewById(R.id.backButton).setOnClickListener(this);
		fragmentView.findViewById(R.id.logoImage).setOnClickListener(this);
		fragmentView.findViewById(R.id.shareText).setOnClickListener(this);
		TextView headerText = (TextView) fragmentView
				.findViewById(R.id.headerText);
		headerText.setText(getString(R.string.coupon_screen_title));

	}

	public void loadData() {

		// The marker is written by handleEvent after a successful download. If it is present, the
		// coupon is read from the database instead of the network.
		boolean couponFromDb = ContextHolder.getInstance().getLastUpdated(
				"COUPON_DETAILS_%s", couponID) != null;

		if (couponFromDb == false) {

			getActivity().findViewById(R.id.loadingView).setVisibility(
					View.VISIBLE);
			// For couponID "42" the path is "coupons/coupon/42" followed by the token parameter.
			// The 18 here is the event type that handleEvent matches for this response.
			manager = new CommonDataManager(String.format(
					"coupons/coupon/%s%s", couponID, Constants.TOKEN_GET_PARAM), 18,
					null);

			manager.addConsumer(this, 18);
			manager.loadData();

		} else {
			loadDBData();
		}
	}

	public void loadDBData() {

		// Wraps the database read in an operation that SQLGetterManager runs and then reports with
		// event type 0.
		DataOperation operation = new DataOperation() {

			@Override
			public int getEventType() {
				return 0;
			}

			@Override
			public Object launch() throws IOException {

				// Any failure is printed and swallowed, and true is still returned. The type 0
				// event then fires anyway, so init hides the loading view and shows no details if
				// coupon stayed null.
				try {

					coupon = SQLDataManager.getInstance().getCouponDetails(
							couponID);

				} catch (Throwable e) {
					e.printStackTrace();

				}

				return true;
			}
		};

		getActivity().findViewById(R.id.loadingView).setVisibility(
				View.VISIBLE);
		sqlGetter = new SQLGetterManager(operation);
		// Subscribes with the operation's own type, 0, so the result lands in handleEvent's second
		// branch.
		sqlGetter.addConsumer(this, sqlGetter.getEventType());
		sqlGetter.loadData();

	}

	@Override
	public void handleEvent(DataEvent event) {

		// A server reply either carries an error object {"error":{"message":...}}, whose message
		// is shown, or the coupon itself, which is parsed, saved and marked as stored.
		if (event.getType() == 18) {

			try {
				JSONObject response = new JSONObject(event.getData().toString());

				if (response.has("error")) {

					String message = response.getJSONObject("error")
							.getString("message");

					showError(message);

				} else {

					// parse json data and save
					JSONObject couponResponse = new JSONObject(event.getData()
							.toString());

					CouponDetailsBO couponDetails = new CouponDetailsBO(
							couponResponse);

					SQLDataManager.getInstance().saveOrUpdateCoupon(
							couponDetails);

					coupon = couponDetails;

					// Written only after the save call has returned, so later openings of this
					// coupon take the database path.
					ContextHolder.getInstance().setLastUpdated(
							"COUPON_DETAILS_%s", couponID);

				}

			} catch (JSONException e) {

				e.printStackTrace();
				showError(getString(R.string.internet_connection_error));
			}

			// Runs after an error or unreadable response too; the loading view is hidden again and
			// details show only if coupon was already set.
			init();

		} else if (event.getType() == 0) {

			// Only the database subscription is removed here, because the network manager is not
			// used on this path.
			sqlGetter.removeConsumer(this);
			init();
		}
	}

	/**
	 * Both the hiding of the loading view and the dialog run on the UI thread, since events may be
	 * delivered from another thread.
	 */
	public void showError(final String message) {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The fragment may have been detached before the runnable runs, and then no
				// activity is left to update.
				if (getActivity() == null) {
					return;
				}
				getActivity().findViewById(R.id.loadingView).setVisibility(
						View.GONE);
				AlertHelper.showMessageDialog(getActivity(), message, 1);

			}
		});

	}

	protected void init() {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// The screen may have been closed after the post; there is nothing left to show.
				if (getActivity() == null) {
					return;
				}

				getActivity().findViewById(R.id.loadingView).setVisibility(
						View.GONE);

				if (coupon != null) {
					initDetailView();

				}

			}
		});

	}

	@Override
	public void handleError(int eventType, Exception ex) {

		// Event type 0 comes from the database operation, where manager may still be null. Only
		// network errors unsubscribe from it.
		if (eventType != 0) {
			manager.removeConsumer(this);

		}

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				getActivity().findViewById(R.id.loadingView).setVisibility(
						View.GONE);
				AlertHelper.showMessageDialog(getActivity(),
						getString(R.string.internet_connection_error), 1);

			}
		});

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			getContainerActivity().backPressed();
			break;
		case R.id.logoImage: {

			// Opening the shop screen needs a loaded coupon with a shop, because it reads the
			// shop's id.
			AnalitycsManager.getInstance().trackView(
					getString(R.string.tracking_screen_shop_details));
			getContainerActivity().showFragment(
					ShopDetailsFragment.newInstance(coupon.getShop().getId()));
		}

			break;
		// This listener is attached in initDetailView, only for coupons usable online.
		case R.id.codeText: {
			switchToShop();
		}
			break;
		case R.id.winkelButton: {

			String webUrl = coupon.getVoucher();
			if (webUrl != null) {
				if (!webUrl.contains("http://") && !webUrl.contains("https://")) {
					webUrl = "http://" + webUrl;
				}

				// Clickout attribution works as follows. A stored push coupon id equal to this
				// coupon gives "Push", a different stored id gives "PushLost", and no stored id
				// gives "Restart". The stored id is cleared after use, so only the first clickout
				// after a push is attributed to it.
				String source = "Restart";

				String couponPushID = ContextHolder.getInstance()
						.getStringPrefferenceProperty(
								"ITEM_ID_PARAM_LOGGING_COUPON", null);
				if (couponPushID != null) {
					if (couponPushID.equals(coupon.getId())) {
						source = "Push";
					} else {
						source = "PushLost";
					}
					ContextHolder.getInstance().setStringPrefferenceProperty(
							"ITEM_ID_PARAM_LOGGING_COUPON", null);
				}
				AnalitycsManager.getInstance().trackEvent("ClickoutOrigin",
						"tap", source);

				String urlForViewer;
				try {
					// Encoding keeps the voucher URL's own "?" and "&" inside the viewer's url
					// parameter.
					urlForViewer = URLEncoder.encode(webUrl, "utf-8");
					String docsURL = "https://docs.google.com/viewer?url="
							+ urlForViewer;

					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					intent.putExtra("URL_PARAM", Uri.parse(docsURL)
							.buildUpon().build().toString());
					getActivity().startActivity(intent);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

		}
			break;
		case R.id.shareText: {

			// show share

			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/html");
			String subject = getString(R.string.coupon_sharing_promotion_email_subject);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

			String mailShareMessage = null;
			String faceBookShareMesage = null;
			String twitterShareMessage = null;

			// Online coupons put the referer URL into all three messages. Otherwise the email uses
			// the coupon title, Facebook uses the referer URL, and Twitter gets only the shop
			// title.
			if (coupon.isUseOnline()) {

				mailShareMessage = String.format(
						getString(R.string.coupon_sharing_promotion_email_format),
						coupon.getShop().getTitle(), coupon.getRefererUrl());
				faceBookShareMesage = String
						.format(getString(R.string.coupon_sharing_promotion_facebook_format),
								coupon.getShop().getTitle(), coupon.getRefererUrl());
				twitterShareMessage = String.format(
						getString(R.string.coupon_sharing_promotion_twitter_format),
						coupon.getShop().getTitle(), coupon.getRefererUrl());

			} else {

				mailShareMessage = String.format(
						getString(R.string.coupon_sharing_app_email_format),
						coupon.getShop().getTitle(), coupon.getTitle());
				faceBookShareMesage = String.format(
						getString(R.string.coupon_sharing_app_facebook_format),
						coupon.getShop().getTitle(), coupon.getRefererUrl());
				twitterShareMessage = String.format(
						getString(R.string.coupon_sharing_app_twitter_format),
						coupon.getShop().getTitle());

			}

			GlobalUtil.onShareClick(getActivity(), subject, mailShareMessage,
					twitterShareMessage, faceBookShareMesage);
		}
			break;

		default:
			break;
		}

	}

	/**
	 * Runs on the UI thread from init, and only once coupon is non-null.
	 */
	protected void initDetailView() {

		ImageView logoImage = (ImageView) getView().findViewById(
				R.id.logoImage);

		if (coupon.getShop() != null) {

			if (coupon.getShop().getLogo() != null
					&& coupon.getShop().getLogo().trim().length() > 0) {

				// The URL and width tags let setBitmap check that the view still expects this
				// image when it arrives.
				logoImage.setTag(R.id.tagImageURL, coupon.getShop().getLogo());
				logoImage.setTag(R.id.tagImageViewWidth, GlobalUtil
						.convertDpiToPixels(getActivity(), 70));

				ImageManager.getInstance().setImage(coupon.getShop().getLogo(),
						logoImage, this);
			}
		}

		TextView text = (TextView) getView().findViewById(R.id.nameText);

		text.setText(coupon.getTitle());

		// App-only coupons cannot be shared, so the share action is hidden.
		if (coupon.isAppOnly()) {
			getView().findViewById(R.id.shareText).setVisibility(View.GONE);

		} else {
			getView().findViewById(R.id.shareText)
					.setVisibility(View.VISIBLE);
		}

		View webShop = getView().findViewById(R.id.shopText);
		View winkel = getView().findViewById(R.id.winkelText);

		if (coupon.isUseOffline()) {
			winkel.setVisibility(View.VISIBLE);

		} else {
			winkel.setVisibility(View.GONE);

		}

		if (coupon.isUseOnline()) {
			webShop.setVisibility(View.VISIBLE);

		} else {
			webShop.setVisibility(View.GONE);

		}

		TextView validView = (TextView) getView().findViewById(R.id.timeText);

		// An all-zero end date is treated the same as a missing one, so the text shows the
		// validity as unknown.
		if (coupon.getEndDate() != null
				&& !"0000-00-00 00:00:00".equals(coupon.getEndDate())) {

			validView.setText(String.format(getActivity().getResources()
					.getString(R.string.coupons_valid_until_format),
					GlobalUtil.getFormattedTime(coupon.getEndDate())));

		} else {

			validView.setText(getActivity().getResources().getString(
					R.string.coupons_valid_until_unknown));

		}

		View exclusive = getView().findViewById(R.id.exclusiveBox);

		if (coupon.isExclusive()) {

			exclusive.setVisibility(View.VISIBLE);

		} else {

			// INVISIBLE rather than GONE, so the layout keeps the badge's space.
			exclusive.setVisibility(View.INVISIBLE);
		}

		String descrText = coupon.getDescription();

		View switchButton = getView().findViewById(R.id.descriptionSwitcher);

		// setupDescription is reached only inside this branch. Its substring(0, 140) can therefore
		// never run past the end of the text.
		if (descrText != null && descrText.length() >= SHORT_TEXT_LENGHT) {

			switchButton.setVisibility(View.VISIBLE);

			setupDescription();
			switchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switchText();
				}
			});

			TextView descriptionView = (TextView) getView().findViewById(
					R.id.descriptionText);
			descriptionView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switchText();

				}
			});

		} else {
			switchButton.setVisibility(View.GONE);
			((TextView) getView().findViewById(R.id.descriptionText)).setText(descrText);
		}

		// setup sites
		ViewFlipper flipper = (ViewFlipper) getView().findViewById(
				R.id.urlSwitcher);

		if (coupon.isUseOnline()) {

			// Child 0 of the flipper holds the code and slide layout used for online coupons, and
			// child 1 holds the shop button used otherwise.
			flipper.setDisplayedChild(0);

			final TextView codeText = (TextView) getView().findViewById(
					R.id.codeText);
			codeText.setOnClickListener(this);
			codeText.setText(coupon.getOnLineCode());

			final View slideLayout = getView().findViewById(R.id.slideLayout);
			// Dragging the layout to the right reveals the code. Releasing it always finishes the
			// slide and opens the shop.
			slideLayout.setOnTouchListener(new View.OnTouchListener() {

				float startPosition;
				// The layout stops 50dp short of its full width, so part of it stays visible to
				// drag back.
				float marginRight = GlobalUtil.convertDpiToPixels(
						getActivity(), 50);
				float savedToSllide = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = false;

					if (webOpens == false) {

						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							startPosition = event.getX();
							result = true;

							break;
						case MotionEvent.ACTION_MOVE:

							// Only rightward movement counts. For example, with a width of 400px
							// and a margin of 100px at density 2, a 500px drag is clamped to
							// 300px.
							if (event.getX() > startPosition) {

								float toSlide = Math.min(
										slideLayout.getWidth() - marginRight,
										event.getX() - startPosition);
								savedToSllide = toSlide;
								slideLayout.setX(toSlide);
								result = true;
							}

							break;

						case MotionEvent.ACTION_UP:

							// The animation starts from the last dragged offset, which is 0 if
							// there was no move. It runs to the open position whatever the
							// distance dragged, then calls switchToShop.
							ValueAnimator animator = ValueAnimator.ofFloat(
									savedToSllide, slideLayout.getWidth()
											- marginRight);

							animator.setDuration(ANIMATION_DURATION);
							animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

								@Override
								public void onAnimationUpdate(
										ValueAnimator animation) {

									slideLayout.setX((Float) animation
											.getAnimatedValue());

								}
							});

							animator.addListener(new AnimatorListenerAdapter() {

								@Override
								public void onAnimationEnd(Animator animation) {

									switchToShop();

								}
							});

							animator.start();

							break;
						}
					}

					return result;

				}
			});

			// codetext on touch

			codeText.setOnTouchListener(new View.OnTouchListener() {

				// This listener drags the opened layout back to the left, starting from its
				// position when the touch began.
				float startPosition;
				float rightPositionX;
				float gap = GlobalUtil.convertDpiToPixels(
						getActivity(), 120);

				float marginRight = GlobalUtil.convertDpiToPixels(
						getActivity(), 50);
				float savedToSllide = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = false;

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startPosition = event.getX();
						// Leftward movement is applied relative to this starting position, so the
						// layout follows the finger back from where it was.
						rightPositionX = slideLayout.getX();
						result = true;
						break;
					case MotionEvent.ACTION_MOVE:

						if (event.getX() < startPosition) {

							float toSlide = Math
									.min(slideLayout.getWidth() - marginRight,
											startPosition - event.getX());

							savedToSllide = toSlide;
							slideLayout.setX(rightPositionX - toSlide);
							result = true;
						}

						break;

					case MotionEvent.ACTION_UP:

						// A leftward swipe longer than 120dp closes the layout and clears
						// webOpens, so the slide gesture works again. Any shorter release, a plain
						// tap included, snaps the layout open and opens the shop again.
						if (startPosition - event.getX() > gap) {

							ValueAnimator animator = ValueAnimator.ofFloat(
									savedToSllide, 0);

							animator.setDuration(ANIMATION_DURATION);
							animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

								@Override
								public void onAnimationUpdate(
										ValueAnimator animation) {

									slideLayout.setX((Float) animation
											.getAnimatedValue());

								}
							});
							webOpens = false;
							animator.start();

						} else {

							ValueAnimator animator = ValueAnimator.ofFloat(
									savedToSllide, slideLayout.getWidth()
											- marginRight);

							animator.setDuration(ANIMATION_DURATION);
							animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

								@Override
								public void onAnimationUpdate(
										ValueAnimator animation) {

									slideLayout.setX((Float) animation
											.getAnimatedValue());

								}
							});

							animator.addListener(new AnimatorListenerAdapter() {

								@Override
								public void onAnimationEnd(Animator animation) {

									switchToShop();

								}
							});

							animator.start();

						}

						break;
					}

					return result;

				}
			});

		} else {

			flipper.setDisplayedChild(1);
			getView().findViewById(R.id.winkelButton).setOnClickListener(this);
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	protected void switchToShop() {
		// From here on the slide listener ignores touches, until the code text swipe closes the
		// layout.
		webOpens = true;
		ClipboardManager clipboard = (ClipboardManager) getActivity()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The online code is on the clipboard before the shop popup opens.
		ClipData clip = ClipData.newPlainText("label",
				coupon.getOnLineCode());

		clipboard.setPrimaryClip(clip);

		String source = "Restart";
		String couponPushID = ContextHolder.getInstance()
				.getStringPrefferenceProperty(
						"ITEM_ID_PARAM_LOGGING_COUPON", null);
		if (couponPushID != null) {
			if (couponPushID.equals(coupon.getId())) {
				source = "Push";
			} else {
				source = "PushLost";
			}
			ContextHolder.getInstance().setStringPrefferenceProperty(
					"ITEM_ID_PARAM_LOGGING_COUPON", null);
		}
		AnalitycsManager.getInstance().trackEvent("ClickoutOrigin", "tap", source);
		Intent intent = new Intent(getActivity(), ShopPopupActivity.class);
		// The coupon reaches ShopPopupActivity through ContextHolder rather than through the
		// intent.
		ContextHolder.getInstance().setOpenedCoupon(coupon);
		getActivity().startActivity(intent);

	}

	protected void setupDescription() {
		String descrText = coupon.getDescription();
		TextView descriptionView = (TextView) getView().findViewById(
				R.id.descriptionText);
		TextView switchText = (TextView) getView().findViewById(
				R.id.switcherText);

		// The opened state shows the whole text with a "less" label, and the closed state shows
		// the first 140 characters with a "more" label.
		if (descriptionOpened) {

			switchText.setText(getString(R.string.coupon_show_less));
			switchText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.close_arrow, 0);

			descriptionView.setText(descrText);
		} else {

			switchText.setText(getString(R.string.coupon_show_more));
			switchText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.open_arrow, 0);

			descriptionView
					.setText(descrText.substring(0, SHORT_TEXT_LENGHT));
		}
	}

	protected void switchText() {
		// The flag is flipped first, so setupDescription renders the new state.
		descriptionOpened = !descriptionOpened;
		setupDescription();

	}

	@Override
	public void setBitmap(final String url, final Bitmap bitmap,
			final ImageView view) {

		// The logo may arrive on the loader thread after the screen is closed.
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// The bitmap is applied only if the view's tag still names this URL, so an image
				// requested earlier cannot replace a newer one.
				if (view.getTag(R.id.tagImageURL) != null
						&& view.getTag(R.id.tagImageURL).toString().equals(url)) {

					ImageManager.hideLoading(view);
					view.setImageBitmap(bitmap);

				}

			}
		});

	}

}
