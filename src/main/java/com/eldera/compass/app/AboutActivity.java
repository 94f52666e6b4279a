/*
 * Shows an about screen whose three rows open app pages and a feedback email. Rate passes the
 * inherited appPackage to Utilitys.getAppFromGoogleMarket. Other apps opens the developer page URL
 * through ACTION_VIEW. Feedback calls BaseActivity.sendEmail with the inherited email address. The
 * listeners are fields, so they exist before init attaches them in onCreate.
 */
package com.eldera.compass.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldera.compass.utils.Utilitys;

public class AboutActivity extends BaseActivity {

    private LinearLayout layoutRate, layoutOtherApp, layoutFeedback;
    public static String appPackage_remove_ad = "com.eldera.compass.app";
    private TextView msg, title;
    private String urlShare = "https://play.google.com/store/apps/details?id=com.eldera.compass.app";
    private String authorDevelop = "https://play.google.com/store/apps/developer?id=ExampleDev";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        init();
    }

    /**
     * Must run after setContentView, since every lookup is against activity_about; a missing id
     * would give null and fail at setOnClickListener.
     */
    private void init() {
        layoutRate = (LinearLayout) findViewById(R.id.layout_rate);
        layoutOtherApp = (LinearLayout) findViewById(R.id.layout_other_app);
        layoutFeedback = (LinearLayout) findViewById(R.id.layout_feedback);

        layoutRate.setOnClickListener(rateListener);
        layoutOtherApp.setOnClickListener(otherAppListener);
        layoutFeedback.setOnClickListener(feedbackListener);

        title = (TextView) findViewById(R.id.title);
        msg = (TextView) findViewById(R.id.msg);
    }

    /**
     * Offers the text s to any app that accepts plain text through a chooser, with the share_via
     * string as the subject.
     */
    private void shareTextUrl(String s) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_via));
        share.putExtra(Intent.EXTRA_TEXT, s);

        startActivity(Intent.createChooser(share, "Share link!"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private View.OnClickListener otherAppListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authorDevelop)));
        }
    };

    private View.OnClickListener feedbackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both strings are Uri-encoded inside sendEmail before they go into the mailto link.
            sendEmail(AboutActivity.this, email, "Hi_my_friend!",
                    "(From_Compass_EldeRa!)");
        }
    };

    private View.OnClickListener rateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the appPackage inherited from BaseActivity, not appPackage_remove_ad; here both
            // hold the same package name.
            Utilitys.getAppFromGoogleMarket(AboutActivity.this, appPackage);
        }
    };
}
