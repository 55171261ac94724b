/*
 * Tab bar placed from layout XML: it inflates R.layout.tab_bar and adds it full width and 55 dp
 * high. Each of the five tab items is disabled when the hosting context is that tab's activity;
 * otherwise it is enabled and wired to onClick. onClick records an analytics screen view and
 * starts the matching activity. The disabled item gets no listener, so the current screen never
 * starts itself again.
 */
package nl.evvora.actiecode.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import nl.evvora.actiecode.R;
import nl.evvora.actiecode.activity.CitiesTabActivity;
import nl.evvora.actiecode.activity.CouponsTabActivity;
import nl.evvora.actiecode.activity.FavoritesTabActivity;
import nl.evvora.actiecode.activity.SettingsTabActivity;
import nl.evvora.actiecode.activity.ShopsTabActivity;
import nl.evvora.actiecode.googleanalytics.AnalitycsManager;
import nl.evvora.actiecode.util.GlobalUtil;

public class AppTabBar extends LinearLayout implements View.OnClickListener {

    /**
     * The context passed at construction. onClick uses it to build intents and look up tracking
     * strings, so it must be the hosting activity for the instanceof checks in createTab to work.
     */
    Context context;

    public AppTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        createTab(context);
    }

    /**
     * The same pattern runs for every tab: look up the item by id, compare the context's class,
     * then either disable it or enable it and attach this listener. A new tab needs an id in
     * tab_bar, a block here and a branch in onClick.
     */
    private void createTab(Context context) {
        final LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.tab_bar, null);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, GlobalUtil.convertDpiToPixels(context, 55));
        params.gravity = Gravity.CENTER;
        addView(layout, params);
        LinearLayout currBuitton = (LinearLayout) layout.findViewById(R.id.tab_item_1);
        if (context instanceof CouponsTabActivity) {
            currBuitton.setEnabled(false);
        } else {
            currBuitton.setEnabled(true);
            currBuitton.setOnClickListener(this);
        }

        currBuitton = (LinearLayout) layout.findViewById(R.id.tab_item_2);
        if (context instanceof FavoritesTabActivity) {
            currBuitton.setEnabled(false);
        } else {
            currBuitton.setEnabled(true);
            currBuitton.setOnClickListener(this);
        }

        currBuitton = (LinearLayout) layout.findViewById(R.id.tab_item_3);
        if (context instanceof ShopsTabActivity) {
            currBuitton.setEnabled(false);
        } else {
            currBuitton.setEnabled(true);
            currBuitton.setOnClickListener(this);
        }


        currBuitton = (LinearLayout) layout.findViewById(R.id.tab_item_4);
        if (context instanceof CitiesTabActivity) {
            currBuitton.setEnabled(false);
        } else {
            currBuitton.setEnabled(true);
            currBuitton.setOnClickListener(this);
        }

        currBuitton = (LinearLayout) layout.findViewById(R.id.tab_item_5);
        if (context instanceof SettingsTabActivity) {
            currBuitton.setEnabled(false);
        } else {
            currBuitton.setEnabled(true);
            currBuitton.setOnClickListener(this);
        }
    }

    /**
     * Dispatches on the clicked view's id. Each branch tracks the screen name from resources and
     * starts the tab's activity from the view's own context. Ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tab_item_1) {
            final Intent intent = new Intent(context, CouponsTabActivity.class);
            AnalitycsManager.getInstance().trackView(context.getString(R.string.tracking_screen_coupons));

            v.getContext().startActivity(intent);
        } else if (v.getId() == R.id.tab_item_2) {
            AnalitycsManager.getInstance().trackView(context.getString(R.string.tracking_screen_favorites));
            final Intent intent = new Intent(context, FavoritesTabActivity.class);
            v.getContext().startActivity(intent);
        } else if (v.getId() == R.id.tab_item_3) {
            AnalitycsManager.getInstance().trackView(context.getString(R.string.tracking_screen_shops));
            final Intent intent = new Intent(context, ShopsTabActivity.class);
            v.getContext().startActivity(intent);
        } else if (v.getId() == R.id.tab_item_4) {
            final Intent intent = new Intent(context, CitiesTabActivity.class);
            AnalitycsManager.getInstance().trackView(context.getString(R.string.tracking_screen_cities));

            v.getContext().startActivity(intent);
        } else if (v.getId() == R.id.tab_item_5) {
            AnalitycsManager.getInstance().trackView(context.getString(R.string.tracking_screen_settings));
            final Intent intent = new Intent(context, SettingsTabActivity.class);
            v.getContext().startActivity(intent);
        }
    }

}
