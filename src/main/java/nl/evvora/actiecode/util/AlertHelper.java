package nl.evvora.actiecode.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import nl.evvora.actiecode.R;

/**
 * Message and loading dialogs. Type 1 is an error, any other type a plain message.
 */
public class AlertHelper {

    public static void showMessageDialog(Activity activity, String message, int type) {
        showMessageDialog(activity, message, false, type);
    }

    /**
     * With finishActivity set, closing the dialog also closes the activity.
     */
    public static void showMessageDialog(final Activity activity, String message, final boolean finishActivity, int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(type == 1 ? R.string.alert_title_error : R.string.alert_title_info);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.alert_ok, null);
        AlertDialog dialog = builder.create();
        if (finishActivity) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }
        dialog.show();
    }

    /**
     * A progress dialog that the user cannot cancel; the caller dismisses it.
     */
    public static Dialog showLoadingDialog(Activity activity) {
        return ProgressDialog.show(activity, null, activity.getString(R.string.loading), true, false);
    }
}
