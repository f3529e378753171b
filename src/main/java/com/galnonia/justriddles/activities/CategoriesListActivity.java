/*
 * Lists riddle categories fetched through AdHelper and opens DetailActivity for the one the user
 * taps. onCreate first makes the window draw behind the status bar, then runs initComponents
 * (progress dialog, loader, analytics), loadCategories and loadAds. loadCategories sets up the
 * RecyclerView and starts the fetch. Its callback moves "Tricky Riddles" to the top and calls
 * showCategories, which binds the adapter and dismisses the dialog 100 ms later. Banner and
 * back-press interstitials both depend on AdManager.exitAdEnabled. onDestroy releases the banner,
 * the dialog and the loader.
 */
package com.galnonia.justriddles.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.justriddles.R;
import com.galnonia.justriddles.adapter.CategoryAdapter;
import com.galnonia.justriddles.adapter.OnItemClickListener;
import com.galnonia.justriddles.data.AdHelper;
import com.galnonia.justriddles.common.callbacks.MainThreadCallback;
import com.galnonia.justriddles.models.Level;
import com.galnonia.justriddles.utils.AdManager;
import com.galnonia.justriddles.utils.CommonUtils;
import com.galnonia.justriddles.utils.PrefsManager;
import com.galnonia.justriddles.utils.SoundPlayer;

import java.util.ArrayList;

public class CategoriesListActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView recyclerView = null;
    /**
     * Starts empty in initComponents and is replaced whole by the list that the fetch delivers.
     * Item clicks index into this field.
     */
    ArrayList<Level> categories;

    CategoryAdapter categoryAdapter = null;
    ImageView backButton = null;

    AdView adView;
    private FrameLayout adContainer;

    ProgressDialog progressDialog = null;
    /**
     * Created in initComponents, then closed and set to null in onDestroy.
     */
    private AdHelper categoryLoader = null;
    private String screenName = CategoriesListActivity.class.getSimpleName();
    private FirebaseAnalytics analytics;


    //returns the index of the category with the given name, or -1
    private int indexOfCategory(String category) {
        // Linear scan that returns the first match. Only the stored getNumber() value is trimmed,
        // and equals is case-sensitive, so the argument must match exactly. Before delivery the
        // list is empty and the result is -1.
        for (int i = 0; i < categories.size(); i++) {
            CommonUtils.logDebug("category: "+categories.get(i).getNumber());
            if (categories.get(i).getNumber().trim().equals(category)) {

                return i;
            }
        }
        return -1;
    }


    public void initComponents() {
        try {
            // The dialog stays up until showCategories dismisses it, or until one of the catch
            // blocks does.
            progressDialog = CommonUtils.showProgressDialog(this);
            progressDialog.show();

            categoryLoader = new AdHelper(this);
            // The returned instance is discarded here.
            PrefsManager.getInstance(getApplicationContext());
            this.analytics = FirebaseAnalytics.getInstance(this);

            categories = new ArrayList<Level>();

        } catch (Exception ex) {
            Toast.makeText(this, this.getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            CommonUtils.logException(ex);
            progressDialog.dismiss();
        }
    }

    public void loadCategories() {
        try {
            recyclerView = findViewById(R.id.dashboard_recycler_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            backButton = findViewById(R.id.backbutton);
            backButton.setOnClickListener(this);

            // deliver swaps in the returned list, reorders it, then calls showCategories.
            categoryLoader.fetchCategories("11", new MainThreadCallback<ArrayList<Level>>(){
                @Override
                protected void deliver(ArrayList<Level> levels) {
                    CommonUtils.logDebug("onResponse :" + levels.size());

                    categories = levels;
                    //send tricky riddles to top
                    int tricky_index = indexOfCategory("Tricky Riddles");
                    CommonUtils.logDebug("TRICKY_RIDDLES index:"+tricky_index);
                    // Example: with [A, B, Tricky Riddles, C] the index is 2, so the list becomes
                    // [Tricky Riddles, A, B, C]. An index of 0 (already first) or -1 (absent)
                    // leaves the order as it is.
                    if (tricky_index > 0){
                        Level tricky_category = categories.get(tricky_index);
                        categories.remove(tricky_category);
                        categories.add(0, tricky_category);
                    }
                    showCategories();
                }
            });
            // Runs as soon as fetchCategories returns, without waiting for deliver to be called.
            AdManager.tryShowInterstitial(this, false);

        } catch (Exception e) {
            CommonUtils.showToast(this, this.getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
            progressDialog.dismiss();
        }


    }


    @Override
    public void onBackPressed() {
        // Every back press counts as a user click, even when the screen closes right away.
        CommonUtils.countUserClick();
        try {
            SoundPlayer.playSound(this, "TAP");
            // With exit ads off, the screen finishes at once. Otherwise it bumps AdManager's click
            // counter and hands control to tryShowInterstitial with true, and this method does not
            // call finish itself. Any exception falls back to finish().
            if (!AdManager.exitAdEnabled) {
                finish();
                return;
            }
            AdManager.incrementUserClicks();
            AdManager.tryShowInterstitial(this, true);

        } catch (Exception e) {
            finish();
            CommonUtils.logException(e);

        }
    }


    @Override
    public void onClick(View view) {
        CommonUtils.countUserClick();
        CommonUtils.vibrate(this);
        // Only the back button has a case. The analytics event below is logged for any click
        // routed here, the back button included.
        switch (view.getId()) {
            case R.id.backbutton:
                onBackPressed();
                break;
        }

        CommonUtils.logEvent(this.analytics, this.screenName, "EVENT", "DETAILS_VIEW", "");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later, content is laid out behind the status bar, and the status bar
        // color has alpha 00, so it is fully transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = findViewById(android.R.id.content);
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.parseColor("#00FFFFFF"));
        }
        setContentView(R.layout.activity_categories_list);
        // initComponents must run first, because loadCategories uses the categoryLoader and
        // progressDialog it creates.
        initComponents();
        loadCategories();
        loadAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView is non-null only when loadAds created it.
        if (adView != null) {
            adView.destroy();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (categoryLoader != null) {
            // Cleared after closing, so a repeated onDestroy does not close the loader twice.
            categoryLoader.close();
            categoryLoader = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    public void loadAds() {
        try {
            // The same flag that controls the back-press interstitial decides whether a banner is
            // built into adContainer.
            if (AdManager.exitAdEnabled) {
                adContainer = (FrameLayout) findViewById(R.id.adView_category_list);
                adView = new AdView(this);
                AdManager.showBannerAd(this, adContainer, adView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showCategories() {
        try {
            CommonUtils.logDebug("categoryArrayList :" + categories.size());
            // A new adapter is built from the current categories list each time this runs.
            categoryAdapter = new CategoryAdapter(this, categories);
            recyclerView.setAdapter(categoryAdapter);

            categoryAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    CommonUtils.logDebug("Click Position+++++++: " + position);
                    CommonUtils.countUserClick();
                    if (categories != null && categories.get(position) != null) {

                        CommonUtils.vibrate(CategoriesListActivity.this);

                        Intent intent = new Intent(CategoriesListActivity.this, DetailActivity.class);

                        // The MAIN_CATEGORY_NAME extra carries getNumber(), and MAIN_CATEGORY_ID
                        // carries getTitle() passed through String.valueOf, so a null title
                        // arrives as the text "null".
                        intent.putExtra("MAIN_CATEGORY_NAME", categories.get(position).getNumber());

                        intent.putExtra("MAIN_CATEGORY_ID", String.valueOf(categories.get(position).getTitle()));
                        startActivity(intent);
                    }
                    if (categories.get(position) != null) {
                        CommonUtils.logEvent(CategoriesListActivity.this.analytics, CategoriesListActivity.this.screenName, "EVENT", " CATEGORY_NAME", categories.get(position).getNumber());

                    }
                }
            });

            // The Handler binds to the current thread's Looper. It dismisses the dialog 100 ms
            // after the adapter is set.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 100);

        } catch (Exception ex) {
            Toast.makeText(this, this.getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            CommonUtils.logException(ex);
            progressDialog.dismiss();
        }

    }
}
