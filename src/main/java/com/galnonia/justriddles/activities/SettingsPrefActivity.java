/*
 * Settings screen that hosts a preference fragment built from pref_main and handles the daily
 * reminder, app version, feedback email, credits and privacy dialogs. The activity and the
 * fragment share state through static fields: onCreate loads reminderTime and appVersion and keeps
 * a LayoutInflater, and the fragment stores the reminder entry in reminderPref. Picking a time
 * stores it as a zero-padded "HH:mm" string, updates the summary and schedules the alarm through
 * AlarmScheduler. Toggling the notification preference enables or disables the reminder entry and
 * sets or cancels the alarm at the stored time.
 */
package com.galnonia.justriddles.activities;

import android.annotation.TargetApi;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.galnonia.justriddles.R;
import com.galnonia.justriddles.scheduling.AlarmReceiver;
import com.galnonia.justriddles.scheduling.AlarmScheduler;
import com.galnonia.justriddles.utils.CommonUtils;
import com.galnonia.justriddles.utils.PrefsManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class SettingsPrefActivity extends BasePreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener{

    private static PrefsManager appPrefs;
    private static SharedPreferences sharedPrefs;
    /**
     * Once set, reminderTime holds "HH:mm" text such as "08:00". The click handlers depend on
     * this, because they split it on the colon and read two minute characters.
     */
    private static String reminderTime = "", appVersion = "1.0";
    /**
     * Set by SettingsFragment.onCreate and null until the fragment exists; the time picker and the
     * toggle listener skip their updates to it while it is null.
     */
    private static Preference reminderPref;
    /**
     * Kept by onCreate for showTimePicker and the privacy dialog, so both need the activity to
     * have been created first.
     */
    private static LayoutInflater inflater;


    /**
     * Pads a value to two digits for the stored reminder string: 7 gives "07" and 12 gives "12".
     */
    public static String formatTwoDigits(int n) {
       return n >= 10 ? String.valueOf(n) : "0"+ n;
    }

    /**
     * Formats a time with the pattern "HH:mm a".
     *
     * @param hour   A given time's hour.
     * @param minute A given time's minute.
     * @return The formatted time, or an empty string if it could not be formatted.
     */
    public static String formatTime(int hour, int minute, Context context) {
        String result = "";
        // Builds unpadded text, such as "8:5" for 8 and 5. Parsing it with "HH:mm" and
        // reformatting with "HH:mm a" yields "08:05 AM" in an English locale, and a parse failure
        // returns the empty result.
        String time = hour + ":" + minute;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",getLocale(context));
            Date date = sdf.parse(time);
            sdf.applyPattern("HH:mm a");
            result = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Helper function for getting the current default locale.
     *
     * @param context The context of this operation.
     * @return The default locale in the current context.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getLocale(Context context) {
        int sdkVersion = Build.VERSION.SDK_INT;
        Configuration config = context.getResources().getConfiguration();
        // API 24 and later take the first entry of the locale list; older versions read the single
        // locale field.
        return sdkVersion >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }

    /**
     * Opens a 24-hour time picker starting at hour and minute. It needs inflater to have been set
     * by the activity's onCreate.
     */
    public static void showTimePicker(int hour, int minute, Context context) {

        View dialogView = inflater.inflate(R.layout.timepicker_header, null);

        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                CommonUtils.logDebug("onTimeSet: hour "+hourOfDay+":"+minute);

                // Picking 9 and 30 stores "09:30". The padding provides the two-character minute
                // field that the split-and-substring parsing elsewhere relies on.
                reminderTime = formatTwoDigits(hourOfDay) + ":" + formatTwoDigits(minute);

                CommonUtils.logDebug("onTimeSet:  "+reminderTime);

                // The summary shows the formatted time, while the stored preference keeps the
                // padded 24-hour string.
                if(reminderPref != null)
                reminderPref.setSummary(formatTime(hourOfDay, minute,context));

                appPrefs.putString("KEY_NOTIFICATION_DATE_TIME", reminderTime);
                CommonUtils.showToast(context, "Daily notification set at "+reminderTime, Toast.LENGTH_SHORT);

                AlarmScheduler.setReminder(context,AlarmReceiver.class,hourOfDay,minute);

            }
        };

        new TimePickerDialog(context, R.style.DialogTheme, onTimeSetListener,hour,minute, true).show();
    }



    static {
        new Preference.OnPreferenceChangeListener(){

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();
                return true;
            }
        };
    }

    /**
     * Opens a mail app through a mailto intent whose body lists the app version and the device's
     * OS version, brand, model and manufacturer. If the version lookup fails or no app handles the
     * intent, the exception is caught and the email_not_found toast is shown.
     */
    public static void sendFeedbackEmail(Context context){
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = pInfo.versionName;

            String emailAddress = context.getResources().getString(R.string.email_developer);
            String subject = "Feedback for "+context.getResources().getString(R.string.app_name);
            String body = "\n\n\n\n----------------------------------\nPlease keep the following information:\n----------------------------------"+
                    "\n App Version: "+ versionName+
                    "\n OS version: "+ Build.VERSION.RELEASE+
                    "\n Device Brand: "+ Build.BRAND+
                    "\n Device Model: "+ Build.MODEL+
                    "\n Device Manufacturer: "+ Build.MANUFACTURER;

            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+emailAddress));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            context.startActivity(intent);
        } catch (Exception e) {

            Toast.makeText(context, context.getString(R.string.email_not_found), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();

        setTheme(R.style.SettingsFragmentStyle);

        // Set before the try, so reminderTime stays parseable even if loading the stored value
        // below throws.
        reminderTime = "08:00";

        try {

            // commit() runs asynchronously, so the fragment's onCreate runs after the fields below
            // are set. Those fields include appVersion, which the fragment reads.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();

            appPrefs = PrefsManager.getInstance(getApplicationContext());

            reminderTime = appPrefs.getString("KEY_NOTIFICATION_DATE_TIME","08:00");
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // The fragment's preferences use the default shared preferences, so registering here
            // sends its notification toggle to onSharedPreferenceChanged.
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            sharedPrefs.registerOnSharedPreferenceChangeListener(this);

        } catch (Exception e){
            Toast.makeText(this, getString(R.string.error_msg),Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so changes made after destruction no longer reach
        // this activity.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow acts like back, and the item is still passed on to the
        // superclass.
        if (id == android.R.id.home) {

            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the preference screen and attaches its click handlers. It reads the static fields the
     * activity filled in and sets reminderPref, which the activity's listeners then use.
     */
    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_main);

            // Show the current daily reminder time in the summary
            reminderPref = findPreference(getString(R.string.key_reminder_datetime));

            // The summary starts as the raw stored string, for example "08:00", and switches to
            // the formatted form only after a new pick.
            reminderPref.setSummary(reminderTime );

            findPreference(getString(R.string.key_app_version)).setSummary(appVersion);

            // The reminder entry's enabled state follows the toggle, which counts as on when it
            // has never been set.
            boolean isNotificationEnable = getPreferenceManager().getSharedPreferences().getBoolean(getString(R.string.key_notification_enable), true);

            reminderPref = findPreference(getString(R.string.key_reminder_datetime));
            reminderPref.setEnabled(isNotificationEnable);

            findPreference(getString(R.string.key_send_feedback)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    sendFeedbackEmail(getActivity());

                    return true;
                }
            });

            findPreference(getString(R.string.key_reminder_datetime)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Splits "09:30" into 9 and 30. The substring(0,2) call needs at least two
                    // minute characters, which the padded format provides.
                    String[] timeParts = reminderTime.split(":");
                    showTimePicker(Integer.parseInt(timeParts[0]), Integer.parseInt(timeParts[1].substring(0,2)),getActivity());

                    return true;
                }
            });

            findPreference(getString(R.string.key_credit_quality)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle(getResources().getString(R.string.credits));

                    builder.setMessage(getResources().getString(R.string.credits_desc));

                    // Only the OK button closes the credits dialog.
                    builder.setCancelable(false);

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();

                    dialog.show();

                    return true;
                }
            });

            findPreference(getString(R.string.key_privacy_policy)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    // Uses a custom layout whose own OK button dismisses the dialog; the window is
                    // sized to its content and centered.
                    View view = inflater.inflate(R.layout.dialog_privacy_policy,null);


                    builder.setView(view);
                    AlertDialog dialog = builder.create();

                     Window window = dialog.getWindow();
                    window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);

                    Button ok_button = (Button) view.findViewById(R.id.dialog_privacy_policy_ok);
                    ok_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                    return true;
                }
            });
        }
    }

    /**
     * Reacts only to the notification toggle, and only once the fragment has set reminderPref;
     * before that, nothing changes, including the alarm.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (getString(R.string.key_notification_enable).equals(key)){

            boolean isNotificationEnable = sharedPreferences.getBoolean(key, false);
            CommonUtils.logDebug("onSharedPreferenceChanged: "+isNotificationEnable);

            if (reminderPref != null) {
                if (isNotificationEnable) {
                    reminderPref.setEnabled(true);

                    CommonUtils.logDebug("onSharedPreferenceChanged: " + reminderTime);
                    String[] timeParts = reminderTime.split(":");
                    // Re-arms the alarm at the stored time, so "08:00" gives hour 8 and minute 0.
                    AlarmScheduler.setReminder(this, AlarmReceiver.class, Integer.parseInt(timeParts[0]), Integer.parseInt(timeParts[1].substring(0, 2)));

                } else {
                    reminderPref.setEnabled(false);
                    AlarmScheduler.cancelReminder(this, AlarmReceiver.class);
                }
            }
        }
    }



}
