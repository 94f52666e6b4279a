/*
 * Common base for the app's screens: it holds shared constants, such as extra keys, request codes
 * and format ids, and helpers that subclasses call directly. The search and switchSearch helpers
 * hand a result to whichever activity started this one by setting RESULT_OK with a Bundle and then
 * finishing. playBeep keeps one MediaPlayer in the player field across calls, and sendEmail opens
 * a mailto link. onCreate must run before log is used, because log is assigned there.
 */
package com.eldera.compass.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import com.eldera.compass.utils.DLog;

import java.text.NumberFormat;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    /**
     * Null until onCreate runs, so subclasses should call super.onCreate before logging.
     */
    public DLog log;
    public static String appPackage = "com.eldera.compass.app";
    /**
     * Each NumberFormat.getInstance call returns its own formatter for the default locale at class
     * load, so changing one formatter's settings leaves the others alone; being static, they are
     * shared by every activity.
     */
    public static NumberFormat formatter_one_dec = NumberFormat.getInstance(Locale.getDefault());
    public static NumberFormat formatter_two_dec = NumberFormat.getInstance(Locale.getDefault());
    public static NumberFormat formatter_four_dec = NumberFormat.getInstance(Locale.getDefault());
    public static NumberFormat formatter_seven_dec = NumberFormat.getInstance(Locale.getDefault());
    public static NumberFormat formatter_eight_dec = NumberFormat.getInstance(Locale.getDefault());
    public static NumberFormat formatter_no_dec = NumberFormat.getInstance(Locale.getDefault());
    public String measure_app_package = "com.map.measure";
    public Drawable oldBackground = null;
    public int currentColor = 0xFFB18856;
    /**
     * Bound to the looper of the thread that constructs the activity, which is the main thread for
     * activities the system starts.
     */
    public final Handler handler = new Handler();
    public boolean isNetWorkConnected = false;
    public String dictionaryUrl = "https://translate.google.com/m/translate?";
    public final String ASSETS_PATH = "file:///android_asset/";
    public final String extendAppUrl = "https://raw.githubusercontent.com/example-dev/example-store/master/assets/extend_app/app_compass_map.txt";
    public final String TAG_compass = "Compass EldeRa Example";
    public MediaPlayer player;
    public String checkVersionUrl = "https://raw.githubusercontent.com/example-dev/example-store/master/assets/Update_check/eldera_compass.txt";
    public final String moreAppURL = "market://search?q=pub:ExampleDev";
    public final String moreAppWebURL = "https://play.google.com/store/apps/developer?id=ExampleDev";
    public String email = "feedback@mail.example";
    public String defaultStr = "(From_Compass_ELDERA_!)";
    public static String IS_REVIEW = "IS_REVIEW";

    public static String GO_PAGE_ACTION = "com.smart_test.go_page_action";
    public static String LOAD_COMPLETE = "LOAD_COMPLETE";
    public static String LOADING_COUNT = "LOADING_COUNT";
    public static final String TYPE_QUESTION = "TYPE_QUESTION";

    public static final String COUNTING_TIME_TEST = "COUNTING_TIME_TEST";

    /**
     * Keyword_Input and Switch_Search are written by search(String) and switchSearch. LAT_Input
     * and LONG_Input are written by both coordinate search methods, always as strings.
     */
    public static final String Keyword_Input = "Keyword_Input";
    public static final String Switch_Search = "Switch_Search";
    public static final String LAT_Input = "LAT_Input";
    public static final String LONG_Input = "LONG_Input";

    public double ex_lat = 40.713391, ex_lon = -74.005538;
    public final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    public final int SETTING_REQUEST_CODE = 2;

    public final int REQUEST_LOCATION_CHECK_SETTINGS = 100;
    public static final int LOCATION_REQUEST_CODE = 102;

    public static final int COORDINATE_LAT_LON_1 = 0;
    public static final int COORDINATE_LAT_LON_2 = 1;
    public static final int COORDINATE_LAT_LON_DDMM = 2;
    public static final int COORDINATE_UTM = 3;
    public static final int COORDINATE_MGRS = 4;

    public final int PLAY_SERVICES_RESOLUTION_REQUEST = 101;
    public static final int RC_REQUEST = 10001;// Request code
    //----.time interval
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    /**
     * The fastest rate for active location updates.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 2500;

    public static final int REQUEST_CHECK_SETTINGS = 1;
    public static final int REQUEST_GOOGLE_PLAY_SERVICES = 200;



    /*
    * Compass
    * */
    public int compassFull = 0;
    /**
     * Together with compassFull above, these are the compass display mode ids 0, 1 and 2.
     */
    public int compassSimple = 1;
    public int compassHide = 2;

    public enum TextType {AbeatbyKaiRegular, Harrington_normal, Station,
        VAG_Rounded_Bold, VAG_Rounded_Thin, MYRIADAB, MYRIADAM, MYRIADAS,
        MYRIADAT, LCD, DIGIFACE_WIDE}

    public String webview_format = "<style>img{display: inline;height: auto;max-width: 100%;}</style>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log = new DLog();
    }

    /**
     * Picks an asset font path for fontType and applies it to text_button. Values without a case,
     * such as DIGIFACE_WIDE, keep the default MYRIADAS path. The Typeface is loaded from assets
     * again on each call.
     */
    public void setFont(TextView text_button, TextType fontType) {
        String fontPath = "fonts/MYRIADAS.TTF";
        switch (fontType) {
            case AbeatbyKaiRegular:
                fontPath = "fonts/AbeatbyKaiRegular.otf";
                break;
            case Harrington_normal:
                fontPath = "fonts/Harrington_normal.ttf";
                break;
            case Station:
                fontPath = "fonts/Station.ttf";
                break;
            case VAG_Rounded_Bold:
                fontPath = "fonts/VAG_Rounded_Bold.ttf";
                break;
            case VAG_Rounded_Thin:
                fontPath = "fonts/VAG_Rounded_Thin.otf";
                break;
            case MYRIADAB:
                fontPath = "fonts/MYRIADAB.TTF";
                break;
            case MYRIADAM:
                fontPath = "fonts/MYRIADAM.TTF";
                break;
            case MYRIADAS:
                fontPath = "fonts/MYRIADAS.TTF";
                break;
            case MYRIADAT:
                fontPath = "fonts/MYRIADAT.TTF";
                break;
            case LCD:
                fontPath = "fonts/lcd.ttf";
                break;
        }

        Typeface myTypeface = Typeface.createFromAsset(
                getAssets(), fontPath);
        text_button.setTypeface(myTypeface);

    }

    /**
     * Starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so if it is already in the task, every
     * activity above it is finished and it comes to the front.
     */
    public void backMainActivity() {
        Intent intent = new Intent(BaseActivity.this,
                MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Returns key to the caller under Keyword_Input and finishes. A null or empty key returns
     * without setting a result or finishing, so the screen stays open.
     */
    public void search(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(Keyword_Input, key);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Passes both strings through unchanged, with no check for empty or invalid values.
     */
    public void search(String latitude, String longitude) {
        Bundle bundle = new Bundle();
        bundle.putString(LAT_Input, latitude);
        bundle.putString(LONG_Input, longitude);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Turns each double into its default string form before storing it, e.g. 40.713391 becomes
     * "40.713391", so the caller reads the same LAT_Input and LONG_Input string extras as from the
     * String overload.
     */
    public void search(double latitude, double longitude) {
        Bundle bundle = new Bundle();
        bundle.putString(LAT_Input, latitude + "");
        bundle.putString(LONG_Input, longitude + "");
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void switchSearch(boolean isSwitched) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(Switch_Search, isSwitched);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reads the first space-separated token as whole minutes and converts it to milliseconds, e.g.
     * "5 min" gives 5 * 60 * 1000 = 300000. A first token that is not a whole number gives 0.
     */
    public long convertTimeTest(String text) {
        String[] str = text.split(" ");
        long result = 0;
        try {
            result = Long.parseLong(str[0]) * 60 * 1000;
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Plays beepbeep.mp3 from assets in a loop at full volume until something stops the player.
     * Any exception while loading or starting is printed and otherwise ignored.
     */
    public void playBeep() {

        try {
            if (player == null) {
                player = new MediaPlayer();
            }
            // A playing player is stopped, released and replaced, so the new data source is set on
            // a fresh, idle instance.
            if (player.isPlaying()) {
                player.stop();
                player.release();
                player = new MediaPlayer();
            }

            // The player keeps its own reference to the file, so the descriptor is closed right
            // after setDataSource, also when that throws.
            try (AssetFileDescriptor descriptor = getAssets().openFd("beepbeep.mp3")) {
                player.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(), descriptor.getLength());
            }

            // prepare is synchronous, so start below runs only once the asset is ready to play.
            player.prepare();
            player.setVolume(1f, 1f);
            player.setLooping(true);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a mailto URI from the encoded address, subject and body and starts ACTION_SENDTO,
     * which targets email apps. Any exception, such as no app handling the link, is caught and
     * ignored, so the caller gets no sign of failure.
     */
    public void sendEmail(Context act, String to, String subject, String body)
    {
        /* Create the Intent */
        try {
            // A body is added only when a subject is given. Both are encoded once, e.g. "a b"
            // becomes "a%20b".
            StringBuilder url = new StringBuilder("mailto:" + Uri.encode(to));

            if (subject != null)
            {
                url.append("?subject=" + Uri.encode(subject));
                if (body != null)
                    url.append("&body=" + Uri.encode(body));
            }

            String uri = url.toString();

            act.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(uri)));
        }catch (Exception e){

        }
    }

    /**
     * An AlertDialog that shows only the progressbar_loading layout on a transparent window
     * background.
     */
    public class MyProgressDialog extends AlertDialog {

        public MyProgressDialog(Context context) {
            super(context);
            getWindow().setBackgroundDrawableResource(R.color.Transparent);
        }

        @Override
        public void show() {
            super.show();
            // Set after super.show(), so it replaces the content the AlertDialog installs while it
            // is first shown.
            setContentView(R.layout.progressbar_loading);
        }
    }
}
