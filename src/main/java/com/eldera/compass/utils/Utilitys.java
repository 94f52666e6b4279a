/*
 * Collects stateless helpers for the screens: opening store pages and other apps, checking the
 * network, toasts and the keyboard, and turning coordinates and distances into text. The
 * formatters read the chosen coordinate format and unit from MySharedPreferences on every call, so
 * a changed setting applies to the next text built. Distances come from SphericalUtil and are
 * printed in kilometres or miles with two decimals.
 */
package com.eldera.compass.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.eldera.compass.app.BaseActivity;
import com.eldera.compass.app.MainActivity;
import com.eldera.compass.model.MySharedPreferences;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mil.nga.grid.features.Point;
import mil.nga.mgrs.MGRS;
import mil.nga.mgrs.utm.UTM;

/**
 * Static helpers shared by the screens: store pages, connection, toasts, coordinate and distance
 * text, sharing.
 */
public class Utilitys {
    private static final double METERS_PER_MILE = 1609.344;
    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    /**
     * Opens the store app's page of the package, or the web store page when no app takes it.
     */
    public static void getAppFromGoogleMarket(Context context, String packageName) {
        try {
            // The market scheme opens the store app. Without one, ActivityNotFoundException sends
            // the user to the web page instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static boolean appInstalledOrNot(Context context, String packageName) {
        try {
            // The lookup throws NameNotFoundException for a package that is not installed, and
            // that becomes false.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startAppOnDevice(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A missing package, or one without a launcher activity, has no launch intent, and then
        // nothing happens. NEW_TASK lets a non-activity context start the app.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean hasConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both mean no connection.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, false);
    }

    public static void showToast(Context context, String message, boolean isLong) {
        Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String getFormattedLocationInDegree(Context context, double latitude, double longitude) {
        // Always one line with seven decimals.
        return getFormattedLocationInDegree(context, new LatLng(latitude, longitude), false, 7);
    }

    /**
     * The point in the stored coordinate format. isTwoLines puts latitude and longitude on lines
     * of their own; digits is the number of decimals of the decimal-degree format.
     */
    public static String getFormattedLocationInDegree(Context context, LatLng point, boolean isTwoLines, int digits) {
        String separator = isTwoLines ? "\n" : ", ";
        double lat = point.latitude;
        double lng = point.longitude;
        // Stored values 0 to 4 give decimal degrees, DMS, degrees and decimal minutes, UTM and
        // MGRS, as the test's expected strings show. Any value without a case falls to the decimal
        // default.
        switch (MySharedPreferences.getInstance(context).getCoordinateFormat()) {
            case BaseActivity.COORDINATE_LAT_LON_2:
                return degreesMinutesSeconds(lat, 'N', 'S') + separator + degreesMinutesSeconds(lng, 'E', 'W');
            case BaseActivity.COORDINATE_LAT_LON_DDMM:
                return degreesDecimalMinutes(lat, 'N', 'S') + separator + degreesDecimalMinutes(lng, 'E', 'W');
            case BaseActivity.COORDINATE_UTM:
                // UTM and MGRS ignore isTwoLines and digits, and Point.degrees takes longitude
                // first.
                return UTM.from(Point.degrees(lng, lat)).toString();
            case BaseActivity.COORDINATE_MGRS:
                return MGRS.from(Point.degrees(lng, lat)).coordinate();
            default:
                // For example, digits 7 builds %.7f, so 40.689249 prints as 40.6892490.
                String pattern = "%." + digits + "f";
                return String.format(Locale.US, pattern, lat) + separator + String.format(Locale.US, pattern, lng);
        }
    }

    private static String degreesMinutesSeconds(double value, char positive, char negative) {
        // Rounds once to tenths of an arc-second (36000 per degree) so the carries come out exact.
        // For example, 40.689249 gives 1464813: that is 40°, leaving 24813, which is 41' with 213
        // tenths left, or 21.3". Because the rounding happens before the split, 60.0" never
        // appears.
        long totalTenths = Math.round(Math.abs(value) * 36000);
        return String.format(Locale.US, "%d°%02d'%04.1f\"%c", totalTenths / 36000, totalTenths % 36000 / 600,
                totalTenths % 600 / 10.0, value < 0 ? negative : positive);
    }

    private static String degreesDecimalMinutes(double value, char positive, char negative) {
        // Uses ten-thousandths of a minute (600000 per degree) the same way: 40.689249 gives
        // 24413549, which prints as 40° and 41.3549'. The sign only picks the letter.
        long totalMinutes = Math.round(Math.abs(value) * 600000);
        return String.format(Locale.US, "%d°%07.4f'%c", totalMinutes / 600000, totalMinutes % 600000 / 10000.0,
                value < 0 ? negative : positive);
    }

    /**
     * The straight distance between the points in the stored unit, e.g. "1.23 km".
     */
    public static String CalculationByDistance(Context context, LatLng from, LatLng to) {
        return formatMeters(context, SphericalUtil.computeDistanceBetween(from, to));
    }

    /**
     * A length in metres, given as text, in the stored unit; "" when the text is no number.
     */
    public static String formatDistance(Context context, String meters) {
        try {
            // A null or non-number text throws here and returns the empty string.
            return formatMeters(context, Double.parseDouble(meters));
        } catch (Exception e) {
            return "";
        }
    }

    private static String formatMeters(Context context, double meters) {
        // The stored unit is compared with the mile ordinal, and any other value prints
        // kilometres. For example, 1500 m gives "1.50 km", or "0.93 mile" (1500 / 1609.344).
        if (MySharedPreferences.getInstance(context).getDistanceUnit() == MainActivity.DonviType.mile.ordinal()) {
            return String.format(Locale.US, "%.2f %s", meters / METERS_PER_MILE, MainActivity.DonviType.mile.name());
        }
        return String.format(Locale.US, "%.2f %s", meters / 1000, MainActivity.DonviType.km.name());
    }

    public static String getMarkerLocationAllInforToShare(Context context, String title, LatLng point) {
        // The title line is left out when title is null, and the link uses the raw doubles rather
        // than the chosen format.
        return (title == null ? "" : title + "\n")
                + getFormattedLocationInDegree(context, point, false, 7) + "\n"
                + "https://maps.google.com/maps?q=" + point.latitude + "," + point.longitude;
    }

    public static void shareLocation(Context context, String text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser asks the user to pick the app each time.
        context.startActivity(Intent.createChooser(share, "Share location"));
    }

    public static String getCurrentDate_2() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static double roundEightDigit(double value) {
        // Rounds to eight decimals through a long.
        return Math.round(value * 1e8) / 1e8;
    }

    /**
     * Shows a compass reading as whole degrees and its direction, e.g. "123° SE".
     */
    public static void updateText(TextView textView, float degrees) {
        // Java's % keeps the sign, so a reading of -10 stays -10 until 360 is added, giving 350.
        int whole = Math.round(degrees) % 360;
        if (whole < 0) {
            whole += 360;
        }
        // Each direction covers 45°. Rounding and % 8 wrap 338 to 359 back to N; for example, 123
        // / 45 = 2.73 rounds to 3, which is SE.
        textView.setText(whole + "° " + DIRECTIONS[(int) Math.round(whole / 45.0) % 8]);
    }
}
