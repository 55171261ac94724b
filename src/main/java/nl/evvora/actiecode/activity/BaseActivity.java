/*
 * Base screen for the app. It hides the window title before any content is set and reports start
 * and stop to the analytics manager. On every resume it registers itself as the current activity
 * and shows the login success message when ContextHolder's flag asks for it. It also records the
 * layout passed to setContentView, and it makes each startActivity call bring an existing instance
 * forward instead of creating a new one.
 */
package nl.evvora.actiecode.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.googleanalytics.AnalitycsManager;
import nl.evvora.actiecode.util.AlertHelper;

abstract public class BaseActivity extends FragmentActivity {

    /**
     * Layout resource ID recorded by the final setContentView override.
     */
    protected int contentView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * requestWindowFeature must run before content is added, so subclasses call super.onCreate
     * before their own setContentView.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalitycsManager.getInstance().reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalitycsManager.getInstance().reportActivityStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ContextHolder.getInstance().setCurrentActivity(this);
        // LoginActivity clears this flag after a successful login, so the next screen to resume
        // shows the message once and then sets the flag back.
        if (!ContextHolder.getInstance().isLoginSuccessMessageShown()) {
            AlertHelper.showMessageDialog(this, getString(R.string.login_success_message), 2);
            ContextHolder.getInstance().setLoginSuccessMessageShown(true);
        }
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        contentView = layoutResID;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    protected void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void startActivity(Intent intent) {
        System.out.println("BaseActivity.startActivity()=========================");
        // setFlags replaces any flags the caller set. With REORDER_TO_FRONT, a running instance of
        // the target is moved forward and receives onResume rather than onCreate.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        super.startActivity(intent);
    }

    public boolean onSearchRequested() {
        return true;
    }

}
