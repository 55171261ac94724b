/*
 * Static helpers used across the app: MD5 hex digests, conversion between the API's "yyyy-MM-dd
 * HH:mm:ss" or "yyyy-MM-dd" strings and display formats, regex input checks, dp and pixel sizing,
 * bitmap cropping, file checks, lenient JSON reads, clickable text spans and chooser intents for
 * sharing and feedback mail. All date helpers go through the same six static SimpleDateFormat
 * instances. Most parsing helpers catch ParseException, print the stack trace and return an empty
 * string or a default instead of throwing; convertExpired lets the exception through to its
 * caller.
 */
package nl.evvora.actiecode.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.evvora.actiecode.R;
import nl.evvora.actiecode.common.IExecutable;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalUtil {

    private static final String MD5_STRING = "MD5";


    /**
     * Hashes the input's bytes in the platform default charset, reads the digest as an unsigned
     * BigInteger and prints it in lowercase hex. toString(16) drops leading zeros, so the loop
     * left-pads to 32 digits (128 bits, 4 bits per digit); a digest whose first byte is 0x0f would
     * otherwise come out one character short. Returns null only if MD5 is unavailable.
     */
    public static String getMd5Hash(String input) {
        final String retValue;
        try {
            MessageDigest md = MessageDigest.getInstance(MD5_STRING);
            byte[] messageDigest = md.digest(input.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = number.toString(16);

            while (md5.length() < 32)
                md5 = "0" + md5;
            retValue = md5;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        return retValue;
    }

    /**
     * Shared by every date helper below. apiDateFormatterShort and dobFormatter use the same
     * pattern, so either one parses a date-only API string.
     */
    private static SimpleDateFormat apiDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat fullDateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    private static SimpleDateFormat apiDateFormatterShort = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat dobFormatter = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat dobOutputFormatter = new SimpleDateFormat("dd-MM-yyyy");
    private static SimpleDateFormat dateMonthFormatter = new SimpleDateFormat("dd MMMM");

    /**
     * Reorders a date-only "yyyy-MM-dd" string to "dd-MM-yyyy". Input that does not parse yields
     * "" instead of an exception.
     */
    public static String getFormattedDate(String notFormattedDate) {
        String retValue = "";
        try {
            final Date date = dobFormatter.parse(notFormattedDate);
            retValue = dobOutputFormatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * Turns an API timestamp "yyyy-MM-dd HH:mm:ss" into "dd-MM-yyyy HH:mm:ss". Date-only input
     * fails to parse and gives "".
     */
    public static String getLastUpdateFormattedDate(String notFormattedDate) {
        String retValue = "";
        try {
            final Date date = apiDateFormatter.parse(notFormattedDate);
            retValue = fullDateFormatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * Accepts either the full timestamp or the date-only form: the second parse runs only after
     * the first fails. The result is the day plus the full month name in the default locale. If
     * both parses fail, data stays null and "" is returned.
     */
    public static String getFormattedDateMonthDate(String notFormattedDate) {
        String retValue = "";
        Date data = null;
        try {
            data = apiDateFormatter.parse(notFormattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            try {
                data = apiDateFormatterShort.parse(notFormattedDate);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
        if (data != null) {
            retValue = dateMonthFormatter.format(data);
        }
        return retValue;
    }


    public static String getFormattedDOBDate(Date date) {
        return dobFormatter.format(date);
    }

    public static String getFormattedOutputDOBDate(Date date) {
        return dobOutputFormatter.format(date);
    }

    /**
     * A string that does not parse gives the current date and time rather than null, so callers
     * cannot tell a bad input from today.
     */
    public static Date parseDOB(String dob) {
        Date parsedDate = new Date();
        try {
            parsedDate = dobFormatter.parse(dob);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedDate;
    }

    /**
     * Whole-string match of ASCII letters, hyphens and whitespace, at least one character: "ab-cd
     * ef" passes, while "ab1", accented letters and "" fail.
     */
    public static boolean validateUserName(String value) {
        final String regString = "[A-Za-z\\-\\s]+";
        Pattern pattern = Pattern.compile(regString);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();

    }

    public static boolean validateEmail(String value) {
        final String regString = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}";
        Pattern pattern = Pattern.compile(regString);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    /**
     * Only the full "yyyy-MM-dd HH:mm:ss" form parses; anything else throws ParseException to the
     * caller.
     */
    public static Date convertExpired(String value) throws ParseException {
        return apiDateFormatter.parse(value);
    }

    /**
     * Same two-step parse as getFormattedDateMonthDate, but the output is the date alone as
     * "dd-MM-yyyy", with no time part.
     */
    public static String getFormattedTime(String notFormattedDate) {
        String retValue = "";
        Date data = null;
        try {
            data = apiDateFormatter.parse(notFormattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            try {
                data = apiDateFormatterShort.parse(notFormattedDate);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
        if (data != null) {
            retValue = dobOutputFormatter.format(data);
        }
        return retValue;
    }

    /**
     * Produces the same pattern that convertExpired parses.
     */
    public static String getFullFormatedDate(Date date) {
        return apiDateFormatter.format(date);

    }

    /**
     * Multiplies dp by screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel: 55 dp at density 1.5 gives 82.5 + 0.5 = 83.
     */
    public static int convertDpiToPixels(Context context, int value) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    /**
     * Height is the screen width divided by 2.5, truncated: a 1080 px wide screen gives 432.
     */
    public static int getBannerHeightPixels(Context context) {
        final float width = context.getResources().getDisplayMetrics().widthPixels;
        return (int) (width / 2.5);
    }

    /**
     * Plain string concatenation, so additionalPath needs its own leading separator, such as
     * "/dir".
     */
    public static String getExternalStorageFullPath(String additionalPath) {
        return Environment.getExternalStorageDirectory().getPath() + additionalPath;
    }

    public static void removeFile(String path) {
        if (checkFileExists(path)) {
            final File file = new File(path);
            file.delete();
        }
    }

    public static boolean checkFileExists(String path) {
        final File file = new File(path);
        return file.exists();
    }

    /**
     * Goes through Float.toString so that the printed decimal form is rounded, not the float's
     * binary value: 2.345f to 2 places gives 2.35 with HALF_UP.
     */
    public static BigDecimal round(float digit, int afterPoint) {
        return new BigDecimal(Float.toString(digit)).setScale(afterPoint, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * The source rect's height reduces to pixelsHeight, so the top strip of d, at its full width
     * and pixelsHeight tall, is scaled into an output of pixepWidth by pixelsHeight. That output
     * is filled with transparent before drawing.
     */
    public static Bitmap getCutedBackground(Bitmap d, int pixepWidth, int pixelsHeight) {
        Bitmap output = Bitmap.createBitmap(pixepWidth, pixelsHeight,
                Bitmap.Config.ARGB_8888);
        final Paint paint = new Paint();
        final Canvas canvas = new Canvas(output);

        final Rect rect = new Rect(0, 0, d.getWidth(), d.getHeight() - (d.getHeight() - pixelsHeight));
        final RectF cutedRect = new RectF(0, 0, pixepWidth, pixelsHeight);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(d, rect, cutedRect, paint);

        return output;
    }

    /**
     * Only "y" or "Y" give true. Any other value present under the key gives false, even when
     * defaultValue is true; the default is kept only when the key is absent or getString throws.
     */
    public static boolean getBooleanFromJson(JSONObject json, String key, boolean defaultValue) {
        boolean retValue = defaultValue;
        if (json.has(key)) {
            try {
                final String yesNo = json.getString(key);
                if ("y".equals(yesNo) || "Y".equals(yesNo)) {
                    retValue = true;
                }
            } catch (JSONException e) {
                retValue = defaultValue;
                e.printStackTrace();
            }
        }
        return retValue;
    }

    public static String getStringFromJson(JSONObject json, String key, String defaultValue) {
        String retValue = defaultValue;
        if (json.has(key)) {
            try {
                retValue = json.getString(key);
            } catch (JSONException e) {
                retValue = defaultValue;
                e.printStackTrace();
            }
        }
        return retValue;
    }

    public static final Uri PHONE_CONTENT_URI = Uri.parse("content://contacts/phones");

    /**
     * Puts a span over the first case-insensitive match of linkToSet in originalString; clicking
     * it passes url to executer. The indexes come from originalString, so sp must hold that same
     * text. With no match, findIndexes returns {0, 0} and the span covers an empty range at the
     * start.
     */
    public static void setClickSpan(SpannableString sp, String originalString, String linkToSet, final String url, final IExecutable executer) {

        final int[] inds = findIndexes(originalString, linkToSet);
        ClickableSpan clickSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                executer.execute(url);

            }

        };
        sp.setSpan(clickSpan, inds[0], inds[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * linkToSet is matched as plain text, not as a regex.
     */
    private static int[] findIndexes(String from, String what) {
        int[] result = new int[]{0, 0};
        Pattern pat = Pattern.compile(Pattern.quote(what), Pattern.CASE_INSENSITIVE);
        Matcher m = pat.matcher(from);
        if (m.find()) {
            result[0] = m.start();
            result[1] = m.end();
        }
        return result;
    }

    /**
     * Builds a chooser around a "message/rfc822" email intent, then lists every activity that
     * handles a text/plain send. Matching packages are added to the chooser as extra
     * LabeledIntents, shown under each app's own label and icon.
     */
    public static void onShareClick(Context context, String emailSubject, String emailHTML, String sms, String facebook) {
        final Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailHTML));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.setType("message/rfc822");

        final PackageManager pm = context.getPackageManager();
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        final Intent openInChooser = Intent.createChooser(emailIntent, "");
        final List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        final List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            final ResolveInfo ri = resInfo.get(i);
            final String packageName = ri.activityInfo.packageName;
            // When more than one package name contains "android.email", each match overwrites the
            // last, so the email intent is pinned to the last one listed.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter")) {
                final Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setType("text/plain");
                if (packageName.contains("twitter")) {
                    intent.putExtra(Intent.EXTRA_TEXT, sms);
                } else if (packageName.contains("facebook")) {
                    intent.putExtra(Intent.EXTRA_TEXT, facebook);
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);

                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }
        final LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        context.startActivity(openInChooser);
    }

    /**
     * Sends the mail to the single address stored in R.string.feedback_email. The "message/rfc822"
     * type limits the chooser to apps that handle mail.
     */
    public static void onFeedbackEmailClick(Context context, String emailSubject, String emailHTML) {
        final Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailHTML));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
        String[] rec = {context.getString(R.string.feedback_email)};
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, rec);

        emailIntent.setType("message/rfc822");
        final Intent openInChooser = Intent.createChooser(emailIntent, "");
        context.startActivity(openInChooser);
    }

    /**
     * Sums the heights of item views measured with unspecified size specs, so each row takes its
     * natural height. An empty adapter gives 0.
     */
    public static int getTotalHeightofListView(ListView mListView) {
        ListAdapter mAdapter = mListView.getAdapter();
        int mtotalHeight = 0;
        // With more than ten items nothing is measured and the fixed value 100500 is returned; ten
        // items or fewer are measured one by one.
        if (mAdapter.getCount() > 10) {
            mtotalHeight = 100500;
        } else {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View mView = mAdapter.getView(i, null, mListView);
                mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                mtotalHeight += mView.getMeasuredHeight();
            }
        }
        return mtotalHeight;
    }

}
