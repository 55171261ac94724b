/*
 * Tab screen that keeps a stack of the fragments it has shown in one content container.
 * showFragment swaps in a fragment and pushes it. Back navigation pops twice to reach the previous
 * fragment and re-shows it through showFragment. The header shows a badge with the count of wins
 * loaded when the activity is constructed. The first time a coupon detail is shown to a user
 * without full registration, a login panel slides up from the bottom of a dialog.
 */
package nl.evvora.actiecode.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Stack;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.activity.fragment.BaseAppFragment;
import nl.evvora.actiecode.activity.fragment.CouponDetailsFragment;
import nl.evvora.actiecode.activity.fragment.IContainer;
import nl.evvora.actiecode.bo.IBOObject;
import nl.evvora.actiecode.bo.WinPromotionBO;
import nl.evvora.actiecode.data.CommonDataManager;
import nl.evvora.actiecode.sql.SQLDataManager;
import nl.evvora.actiecode.util.GlobalUtil;

public class BaseTabActivity extends BaseActivity implements IContainer {
    /**
     * Top of the stack is the fragment on screen, because showFragment pushes every fragment it
     * displays, including ones restored by back navigation.
     */
    protected Stack<BaseAppFragment> activityFragmentsStack = new Stack<BaseAppFragment>();
    protected BaseAppFragment currentFragment;
    /**
     * Preference key that records whether the login panel has been offered, so it appears at most
     * once per stored preferences.
     */
    protected static final String LOGIN_SHOWN = "LOGIN_SHOWN";
    Dialog loadingDialog;
    CommonDataManager manager;

    /**
     * Fetched once, when the activity instance is constructed; onResume reads the size of this
     * same list object.
     */
    final List<IBOObject> wins = SQLDataManager.getInstance().getWins();

    /**
     * Must run after setContentView because it looks up header views. The badge is hidden once a
     * preference exists for the first win, e.g. a first win with ID 7 checks the key "WIN_PROM7".
     */
    public void initHeaderButton() {
        View winView = findViewById(R.id.winLayout);
        if (wins.size() > 0) {
            winView.setVisibility(View.VISIBLE);
            TextView countText = (TextView) findViewById(R.id.winCount);
            countText.setText(String.valueOf(wins.size()));
            if (ContextHolder.getInstance().getStringPrefferenceProperty(
                    "WIN_PROM" + ((WinPromotionBO) wins.get(0)).getId(), null) != null) {
                countText.setVisibility(View.GONE);
            } else {
                countText.setVisibility(View.VISIBLE);
            }
            winView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(BaseTabActivity.this, WinScreenActivity.class));
                }
            });
        } else {
            winView.setVisibility(View.GONE);
        }

    }

    /**
     * Refreshes only the badge text and visibility; the visibility of winLayout itself is left as
     * initHeaderButton set it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (wins.size() > 0) {

            TextView countText = (TextView) findViewById(R.id.winCount);
            countText.setText(String.valueOf(wins.size()));
            if (ContextHolder.getInstance().getStringPrefferenceProperty(
                    "WIN_PROM" + ((WinPromotionBO) wins.get(0)).getId(), null) != null) {
                countText.setVisibility(View.GONE);
            } else {
                countText.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * The fragment is pushed before the transaction, so the stack always ends with the fragment
     * that is being shown.
     */
    @Override
    public void showFragment(BaseAppFragment fragment) {
        currentFragment = fragment;
        putFragmentToStack(fragment);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (fragment instanceof CouponDetailsFragment) {
            ft.setCustomAnimations(R.anim.slide_left, R.anim.slide_right);
        }
        ft.replace(R.id.activityContent, fragment).commit();
        // Only a coupon detail can trigger the panel, and only if LOGIN_SHOWN is still false and
        // the user lacks full registration; the key is set first so later details skip it.
        if (fragment instanceof CouponDetailsFragment
                && !ContextHolder.getInstance().getBooleanPrefferenceProperty(LOGIN_SHOWN, false) && !ContextHolder.getInstance().isFullRegistration()) {

            ContextHolder.getInstance().setBooleanPrefferenceProperty(LOGIN_SHOWN, true);
            showLoginDialog();
        }
    }

    /**
     * Returns null instead of throwing when the stack is empty.
     */
    public BaseAppFragment popFragmentFromStack() {
        BaseAppFragment retFragment = null;
        if (!activityFragmentsStack.isEmpty()) {
            retFragment = activityFragmentsStack.pop();
        }
        return retFragment;
    }

    public void clearStack() {
        activityFragmentsStack.clear();
    }

    public void putFragmentToStack(BaseAppFragment fragment) {
        activityFragmentsStack.push(fragment);

    }

    public boolean isEmptyStack() {
        return activityFragmentsStack.isEmpty();
    }

    /**
     * Back is ignored while the loadingView is visible, so every subclass layout needs that view.
     * Trace: with the stack [list, details], the first pop drops the details, the second returns
     * the list, and showFragment pushes it again, leaving [list]. With only [list], the second pop
     * returns null and the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.loadingView).getVisibility() != View.GONE) {
            return;
        }

        popFragmentFromStack();
        BaseAppFragment fragmentFromStack = popFragmentFromStack();
        if (fragmentFromStack != null) {
            showFragment(fragmentFromStack);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Gives fragments, through IContainer, the same back logic as the hardware button.
     */
    @Override
    public void backPressed() {
        onBackPressed();
    }

    /**
     * The dialog has three actions: submit opens LoginActivity, profile opens settings with the
     * my-details page, and close slides the panel out before dismissing.
     */
    public void showLoginDialog() {
        final Dialog loginDialog = new Dialog(this, R.style.AppDialog);
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loginDialog.setContentView(R.layout.login_dialog);
        final LinearLayout alertLAyout = (LinearLayout) loginDialog.findViewById(R.id.loginLayout);
        // One height is used both for the panel and for its off-screen offset, so a margin of
        // minus that height places the panel just below the bottom edge.
        final int heightOflayout = GlobalUtil.convertDpiToPixels(this, 320);
        View submitButton = loginDialog.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
                startActivity(new Intent(BaseTabActivity.this, LoginActivity.class));

            }
        });

        Button closeButton = (Button) loginDialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirrors the opening animation. The dismiss waits for onAnimationEnd so the panel
                // stays visible while it slides down.
                ValueAnimator slideAnimator = ValueAnimator.ofInt(0, -heightOflayout);
                slideAnimator.setDuration(600);
                slideAnimator.addUpdateListener(new AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) alertLAyout.getLayoutParams();
                        lp.setMargins(0, 0, 0, (Integer) animation.getAnimatedValue());
                        alertLAyout.setLayoutParams(lp);

                    }
                });
                slideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        loginDialog.dismiss();
                    }
                });

                slideAnimator.start();

            }
        });

        View profileButton = loginDialog.findViewById(R.id.goProfile);
        profileButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
                // SettingsTabActivity.onResume reads this flag, clears it and shows the my-details
                // fragment.
                ContextHolder.getInstance().setShowMydetails(true);
                startActivity(new Intent(BaseTabActivity.this, SettingsTabActivity.class));

            }
        });

        // Starts hidden: aligned to the bottom, with a bottom margin of minus its own height.
        RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                heightOflayout);
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        topLayoutParams.setMargins(0, 0, 0, -heightOflayout);

        alertLAyout.setLayoutParams(topLayoutParams);
        loginDialog.show();

        // Animates the bottom margin from minus the height to 0 over 600 ms, so the panel rises
        // into view.
        ValueAnimator slideAnimator = ValueAnimator.ofInt(-heightOflayout, 0);
        slideAnimator.setDuration(600);
        slideAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) alertLAyout.getLayoutParams();
                lp.setMargins(0, 0, 0, (Integer) animation.getAnimatedValue());
                alertLAyout.setLayoutParams(lp);

            }
        });

        slideAnimator.start();
    }
}
