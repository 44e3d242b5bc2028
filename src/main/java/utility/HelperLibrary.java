/*
 * Static helpers used by the screens: a connectivity check, dialog and snackbar messages, status
 * bar colour, notification channels, and shared number and date formats. Server date text is
 * parsed with a fresh yyyy-MM-dd formatter on each call. getLongDate builds on stringToDate, so
 * text that does not parse falls through unchanged.
 */
package utility;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: connectivity, messages, and the app's number and date formats.
 * Dates travel between the app and the server as yyyy-MM-dd.
 */
public class HelperLibrary {

    /**
     * Two decimals with grouping, so 1234567.891 formats as 1,234,567.89. No locale is given, so
     * the symbols follow the default locale.
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
    /**
     * Whole numbers with grouping; fractions are rounded half-even, so 1234.6 gives 1,235.
     */
    public static final DecimalFormat quantityFormat = new DecimalFormat("#,##0");
    /**
     * Locale.US keeps the month abbreviation in English whatever the device language.
     */
    public static final DateFormat longDateFormat = new SimpleDateFormat("dd MMM, yyyy", Locale.US);
    private static final String SERVER_DATE = "yyyy-MM-dd";

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as offline.
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void sweetAlertError(Context context, String title, String message) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }

    public static void shortSnack(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public static void shortSnackNew(View view, String message, View anchor) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).setAnchorView(anchor).show();
    }

    public static void setSystemBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * The channel id also serves as its user-visible name.
     */
    public static void createNotificationChannel(Context context, String channelId) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(
                new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
    }

    /** A server date (yyyy-MM-dd), or null when the text is not one. */
    public static Date stringToDate(String date) {
        try {
            // A fresh formatter on each call, so no parse state is shared between callers; null
            // input reaches the catch as a NullPointerException.
            return new SimpleDateFormat(SERVER_DATE, Locale.US).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** A server date as "dd MMM, yyyy"; text that is no date is returned as it came. */
    public static String getLongDate(String date) {
        Date parsed = stringToDate(date);
        // Falls back to the input itself, including null, when parsing fails.
        return parsed == null ? date : longDateFormat.format(parsed);
    }

    public static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
