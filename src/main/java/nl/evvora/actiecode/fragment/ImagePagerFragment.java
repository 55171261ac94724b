/*
 * Shows one slide's image in a pager page and follows the slide's link when tapped. onCreateView
 * tags the image view with the slide's visual URL and asks ImageManager to load it, passing itself
 * as the IFragment callback. setBitmap later posts the bitmap to the UI thread and applies it only
 * if the view's tag still equals that URL. setParam must be called before onCreateView for the
 * image to load and for taps to work.
 */
package nl.evvora.actiecode.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import nl.evvora.actiecode.R;
import nl.evvora.actiecode.activity.WebViewActivity;
import nl.evvora.actiecode.activity.fragment.CouponDetailsFragment;
import nl.evvora.actiecode.activity.fragment.IContainer;
import nl.evvora.actiecode.activity.fragment.ShopDetailsFragment;
import nl.evvora.actiecode.bo.SlideBO;
import nl.evvora.actiecode.data.ImageManager;
import nl.evvora.actiecode.googleanalytics.AnalitycsManager;

public class ImagePagerFragment extends Fragment implements IFragment {

    private SlideBO slideObj;
    private ImageView  iView;

    public void setParam(SlideBO slide) {
        slideObj = slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init the fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.image_page_fragment, container, false);

        iView = (ImageView) rootView.findViewById(R.id.fragmentImage);

        // Load the slide image if one is set
        if(slideObj != null && slideObj.getVisual() != null)
        {
            // The tag records which URL this view now expects, so setBitmap can reject a bitmap
            // that arrives for a different URL.
            iView.setTag(R.id.tagImageURL, slideObj.getVisual());
            ImageManager.getInstance().setImage(slideObj.getVisual(), iView, this);
        }

        iView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                // Every tap is tracked with the slide's track id before any navigation.
                AnalitycsManager.getInstance().trackEvent("BannerOffersPage", "tap", slideObj.getTrackId());

                    // The link type is matched case-insensitively. "shop" and "coupon" open a
                    // details fragment through the host activity, which must implement IContainer.
                    // "external" opens the target in WebViewActivity, and any other type only
                    // records the tap.
                    if ("shop".equalsIgnoreCase(slideObj.getLinkType())) {
                        AnalitycsManager.getInstance().trackView(getString(R.string.tracking_screen_shop_details));
                        ((IContainer) getActivity()).showFragment(ShopDetailsFragment.newInstance(slideObj.getLinkTarget()));
                    } else if ("coupon".equalsIgnoreCase(slideObj.getLinkType())) {
                        AnalitycsManager.getInstance().trackView(getString(R.string.tracking_screen_coupon_details));
                        ((IContainer) getActivity()).showFragment(CouponDetailsFragment.newInstance(slideObj.getLinkTarget()));
                    } else if ("external".equalsIgnoreCase(slideObj.getLinkType())) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        // The link target travels under the "URL_PARAM" extra key.
                        intent.putExtra("URL_PARAM", slideObj.getLinkTarget());
                        getActivity().startActivity(intent);
                    }
            }
        });

        return rootView;
    }

    @Override
    public void setBitmap(final String url, final Bitmap bitmap, final ImageView view) {
        // The view's context must be an Activity, because it is cast in order to post work to the
        // UI thread. If the view or its context is null, the bitmap is dropped.
        if(view != null && view.getContext() != null) {
            ((Activity) view.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The check runs on the UI thread at apply time. If the tag has changed in the
                    // meantime, the bitmap is discarded and the loading indicator stays as it is.
                    if(view.getTag(R.id.tagImageURL) != null && view.getTag(R.id.tagImageURL).toString().equals(url)) {
                        ImageManager.hideLoading(view);
                        view.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

}
