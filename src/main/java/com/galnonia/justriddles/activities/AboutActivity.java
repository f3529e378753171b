/*
 * Shows the About screen with the app version, a support text and three actions (share, rate,
 * email), each offered as both an icon and a text label. onCreate inflates the layout, then runs
 * the empty initData and then initViews, which looks up the views and points all six action views
 * at this activity's onClick. onClick tells the views apart by id. The rate icon opens the store
 * directly, while the rate label first checks the network. Email builds a mailto intent whose body
 * carries version and device details.
 */
package com.galnonia.justriddles.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galnonia.justriddles.R;
import com.galnonia.justriddles.utils.CommonUtils;

/**
 * Activity to show the About info.
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar = null;
    TextView versionText = null;
    TextView supportText = null;
    private ImageView shareImageView;
    private ImageView rateImageView;
    private ImageView emailImageView;
    private TextView shareTextView = null;
    private TextView rateTextView = null;
    private TextView emailTextView = null;


    /**
     * The context argument is only used to read the version name. The strings, the toast and
     * startActivity all go through this activity. Any exception, such as a failed package lookup,
     * ends in the email_not_found toast instead of a crash.
     */
    public void sendFeedbackEmail(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String emailId = getResources().getString(R.string.email_developer);
            String subject = "Feedback for " + (getResources().getString(R.string.app_name));
            // The four leading newlines leave blank space above the separator, so the user can
            // write above the block of version and device details.
            String emailBody = "\n" + "\n" + "\n" + "\n"
                    + "----------------------------------" + "\n"
                    + "Please keep the following information:" + "\n"
                    + "----------------------------------"
                    + "\n App Version: " + versionName
                    + "\n OS version: " + Build.VERSION.RELEASE
                    + "\n Device Brand: " + Build.BRAND
                    + "\n Device Model: " + Build.MODEL
                    + "\n Device Manufacturer: " + Build.MANUFACTURER
                    ;

            // ACTION_SENDTO with a mailto: URI limits the handlers to apps that accept that
            // scheme. The subject and body travel as standard extras.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailId ));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, emailBody);
            // The chooser lets the user pick among the mail apps. A failure raised here is caught
            // by the catch-all below.
            startActivity(Intent.createChooser(intent, "Email Developer"));
        } catch (Exception e) {
            Toast.makeText(this, this.getString(R.string.email_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tries the market: scheme first. Only when no activity resolves it
     * (ActivityNotFoundException) does it open the same package id as a web page.
     */
    public void openPlayStore(String appPackageName){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            //open in the browser if play store app is not present in the phone
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Has no body, but onCreate still calls it before initViews.
     */
    public void initData() {
    }

    public void initViews() {
        // One try covers every step, so the first failure (a missing view, or the package lookup)
        // shows error_msg and skips all later steps. Any listeners not yet set stay unset.
        try {
            //initialize toolbar
            toolbar = findViewById(R.id.about_toolbar);
            toolbar.setTitle("About");
            toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text));
            setSupportActionBar(toolbar);
            //navigation click closes the screen
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A navigation tap counts the click, vibrates, then closes the screen with
                    // finish().
                    CommonUtils.countUserClick();
                    CommonUtils.vibrate(AboutActivity.this);
                    finish();
                }
            });

            // Reads this app's own version name. A NameNotFoundException here falls into the catch
            // below.
            String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;

            versionText = findViewById(R.id.about_version);
            supportText = findViewById(R.id.about_support);
            versionText.setText("version: " + versionName);
            supportText.setText(getResources().getString(R.string.about_support));

            shareImageView = findViewById(R.id.shareImageViewId);
            rateImageView = findViewById(R.id.rateImageViewId);
            emailImageView = findViewById(R.id.emailImageViewId);

            shareTextView = findViewById(R.id.shareTextViewId);
            rateTextView = findViewById(R.id.rateTextViewId);
            emailTextView = findViewById(R.id.emailTextViewId);

            // All three labels and all three icons share this activity as listener. onClick
            // decides the action from the view id.
            shareTextView.setOnClickListener(this);
            rateTextView.setOnClickListener(this);
            emailTextView.setOnClickListener(this);

            shareImageView.setOnClickListener(this);
            rateImageView.setOnClickListener(this);
            emailImageView.setOnClickListener(this);

        } catch (Exception ex) {
            CommonUtils.showToast(this, this.getString(R.string.error_msg), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onClick(View view) {
        // Vibrates on every tap before dispatching. An id that matches no case only vibrates.
        CommonUtils.vibrate(this);
        switch (view.getId()) {
            case R.id.shareTextViewId:
                CommonUtils.shareApp(this);
                break;
            case R.id.shareImageViewId:
                CommonUtils.shareApp(this);
                break;

            case R.id.rateImageViewId:
                openPlayStore(getPackageName());
                break;
            // Only the text label checks isNetworkAvailable. Without a network it shows
            // no_network_msg instead of opening the store.
            case R.id.rateTextViewId:
                if (CommonUtils.isNetworkAvailable(this)) {
                    openPlayStore(getPackageName());
                }else {
                    CommonUtils.showToast(this, getResources().getString(R.string.no_network_msg), Toast.LENGTH_SHORT);
                }
                break;

            case R.id.emailImageViewId:
                sendFeedbackEmail(this);
                break;
            case R.id.emailTextViewId:
                sendFeedbackEmail(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initViews. Otherwise findViewById returns null, and the
        // resulting exception ends in the error toast.
        setContentView(R.layout.activity_about);
        initData();
        initViews();
    }

    @Override
    public void onDestroy() {
        // These lifecycle overrides only delegate to the superclass. This screen holds nothing
        // that needs releasing.
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
