/*
 * Login screen that validates the email and password and posts them to the "user/login" endpoint
 * through a CommonDataManager. The activity is registered as the consumer of the result. A
 * forgotten-password dialog slides up from the bottom and posts an email to "user/reset" the same
 * way. Both requests share the manager and loadingDialog fields. handleEvent tells the replies
 * apart by event type, 2 for login and 3 for reset, and handles them on the UI thread. A
 * successful login stores the parsed response, sets the ContextHolder flags that later screens
 * read, and closes the activity.
 */
package nl.evvora.actiecode.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.bo.IBOObject;
import nl.evvora.actiecode.data.CommonDataManager;
import nl.evvora.actiecode.helper.LoginParseHelper;
import nl.evvora.actiecode.sql.SQLDataManager;
import nl.evvora.actiecode.task.DataConsumer;
import nl.evvora.actiecode.task.DataEvent;
import nl.evvora.actiecode.util.AlertHelper;
import nl.evvora.actiecode.util.GlobalUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements DataConsumer {

    /**
     * Reassigned by each request and dismissed when its result or error arrives.
     */
    Dialog loadingDialog;
    /**
     * Kept as a field so a successful reset reply in handleEvent can close it.
     */
    Dialog forgottenDialog;
    /**
     * Replaced by a new instance on every login or reset attempt; handleEvent and handleError
     * detach from whichever instance is current.
     */
    CommonDataManager manager;
    /**
     * Password of the pending login, kept so the success branch can pass it along with the server
     * response to LoginParseHelper.
     */
    String pwd;

    final List<IBOObject> wins = SQLDataManager.getInstance().getWins();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_view);
        initViews();
    }

    protected final void initViews() {
        final EditText pwdInput = (EditText) findViewById(R.id.passwordInput);
        final EditText emailInput = (EditText) findViewById(R.id.emailInput);
        View submitButton = findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                tryLogin(emailInput.getText().toString(), pwdInput.getText().toString());
            }
        });

        View closeButton = findViewById(R.id.backButton);
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        View forgotButton = findViewById(R.id.forgotPassword);
        forgotButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showForgottenDialog();
            }
        });

        // Closes this screen and opens settings; the flag makes SettingsTabActivity.onResume show
        // the my-details fragment.
        View gotoProfime = findViewById(R.id.gotoAccount);
        gotoProfime.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                ContextHolder.getInstance().setShowMydetails(true);
                startActivity(new Intent(LoginActivity.this, SettingsTabActivity.class));

            }
        });
    }

    /**
     * Checks the email before the password, so only one message appears: e.g. an invalid email
     * with an empty password reports only the email. A password made only of spaces passes,
     * because only a length of zero is rejected.
     */
    public void tryLogin(String email, String password) {
        boolean valid = true;
        // validate email ...
        if (!GlobalUtil.validateEmail(email)) {
            AlertHelper.showMessageDialog(LoginActivity.this, getString(R.string.login_login_invalid), 1);
            valid = false;
        } else if (password.length() == 0) {
            AlertHelper.showMessageDialog(LoginActivity.this, getString(R.string.login_password_invalid), 1);
            valid = false;
        }

        if (valid) {
            pwd = password;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", "YOUR_AUTH_KEY"));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("device_id", ContextHolder.getInstance().getDeviceID()));
            params.add(new BasicNameValuePair("device_type", "android"));
            // The 2 given here is the type that the login branch of handleEvent matches.
            manager = new CommonDataManager("user/login", 2, params);
            // The consumer is attached before loadData, so the callback target is in place when
            // the request starts.
            manager.addConsumer(this, manager.getEventType());
            loadingDialog = AlertHelper.showLoadingDialog(LoginActivity.this);
            manager.loadData();

        }
    }

    /**
     * Same flow as tryLogin, but with only an email check, the "user/reset" endpoint and event
     * type 3; nothing is sent when the email is invalid.
     */
    public void tryChangePassword(String email) {
        boolean valid = true;
        if (!GlobalUtil.validateEmail(email)) {
            AlertHelper.showMessageDialog(LoginActivity.this, getString(R.string.login_login_invalid), 1);
            valid = false;
        }

        if (valid) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", "YOUR_AUTH_KEY"));
            params.add(new BasicNameValuePair("email", email));

            manager = new CommonDataManager("user/reset", 3, params);
            manager.addConsumer(this, manager.getEventType());
            loadingDialog = AlertHelper.showLoadingDialog(LoginActivity.this);
            manager.loadData();

        }
    }

    /**
     * Uses the same slide-up mechanics as BaseTabActivity's login panel. The panel starts one
     * panel height below the bottom edge, and its bottom margin is animated from minus that height
     * to 0 over 600 ms.
     */
    public void showForgottenDialog() {
        forgottenDialog = new Dialog(this, R.style.AppDialog);

        forgottenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        forgottenDialog.setContentView(R.layout.forgotten_dialog);
        final LinearLayout alertLAyout = (LinearLayout) forgottenDialog.findViewById(R.id.loginLayout);
        final int heightOflayout = GlobalUtil.convertDpiToPixels(this, 320);

        final EditText emailInput = (EditText) forgottenDialog.findViewById(R.id.emailInput);
        View submitButton = forgottenDialog.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog stays open here; it is dismissed only in handleEvent when the reset
                // reply has no error.
                tryChangePassword(emailInput.getText().toString());

            }
        });

        Button closeButton = (Button) forgottenDialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reverse slide. The dismiss waits for onAnimationEnd so the panel stays visible
                // while it moves down.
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
                        forgottenDialog.dismiss();
                    }
                });

                slideAnimator.start();

            }
        });

        RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                heightOflayout);
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Starts hidden: aligned to the bottom, with a bottom margin of minus its own height.
        topLayoutParams.setMargins(0, 0, 0, -heightOflayout);

        alertLAyout.setLayoutParams(topLayoutParams);
        forgottenDialog.show();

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

    /**
     * Detaches from the manager at once, so one request yields one callback. The UI work is posted
     * with runOnUiThread because dialogs must be changed on the main thread. A reply with an
     * "error" object shows its "message" text; a malformed reply shows the generic login failure.
     */
    @Override
    public void handleEvent(final DataEvent event) {
        manager.removeConsumer(this);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (event.getType() == 2) {
                    try {
                        JSONObject response = new JSONObject(event.getData().toString());
                        if (response.has("error")) {
                            response = response.getJSONObject("error");
                            AlertHelper.showMessageDialog(LoginActivity.this, response.getString("message"), 1);
                        } else {
                            // Parsing can throw ParseException, which is caught below. The flags
                            // set next are read elsewhere: my-details by SettingsTabActivity, and
                            // the cleared success flag by BaseActivity.onResume on the screen that
                            // resumes after finish.
                            LoginParseHelper.parceLoginResponse(response, pwd);
                            ContextHolder.getInstance().setShowMydetails(true);
                            ContextHolder.getInstance().setFullRegistration();
                            ContextHolder.getInstance().setRefreshAfterLoginNeed(true);
                            ContextHolder.getInstance().setLoginSuccessMessageShown(false);
                            finish();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AlertHelper.showMessageDialog(LoginActivity.this, getString(R.string.error_login_failed), 1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        AlertHelper.showMessageDialog(LoginActivity.this, getString(R.string.error_login_failed), 1);
                    }
                } else if (event.getType() == 3) {
                    try {
                        JSONObject response = new JSONObject(event.getData().toString());
                        if (response.has("error")) {
                            response = response.getJSONObject("error");
                            AlertHelper.showMessageDialog(LoginActivity.this, response.getString("message"), 1);
                        } else {
                            if (forgottenDialog != null) {
                                forgottenDialog.dismiss();
                            }
                            AlertHelper.showMessageDialog(LoginActivity.this, getString(R.string.reset_success), 3);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AlertHelper.showMessageDialog(LoginActivity.this, getString(R.string.error_login_failed), 1);
                    }
                }

            }
        });

    }

    /**
     * Every failure, whatever its type, leads to the same connection error message after the
     * loading dialog is dismissed.
     */
    @Override
    public void handleError(int eventType, final Exception ex) {
        manager.removeConsumer(this);
        ex.printStackTrace();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                AlertHelper.showMessageDialog(LoginActivity.this, getString(R.string.internet_connection_error), 1);

            }
        });

    }

}
