/*
 * Shows the about screen with fixed version and build text, a contact action and a banner ad that
 * is hidden for activated users. Activation is a string stored under "activated" in the "data"
 * preferences. Seven or more taps on one developer label store "pro_activated", and seven or more
 * on the other store "not_activated"; isActivated reads the value back. onCreate skips ad
 * initialisation when activated, and onResume hides or loads the ad every time the screen comes
 * back.
 */
package com.lorbevel.crystalclean;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class AboutActivity extends AppCompatActivity{

    RelativeLayout rl;
    TextView version,build,company,company3;
    private AdView adView;

    /**
     * Tap counters for the two developer labels. They are plain fields, so a recreated activity
     * (for example after rotation) starts again from zero.
     */
    int count = 0;
    int count2 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        rl = (RelativeLayout)findViewById(R.id.about_layout);

        version = (TextView)findViewById(R.id.about_app_version);
        version.setText(getResources().getString(R.string.version) + " 1.0.2");
        build = (TextView)findViewById(R.id.about_app_build);
        build.setText(getResources().getString(R.string.build) + " 3");

        company = (TextView)findViewById(R.id.about_app_developer_company);
        company3 = (TextView)findViewById(R.id.about_app_developer_company3);

        setStatusBarGradiant(this);
        // Must run after company and company3 are looked up above, because it attaches listeners
        // to them.
        initializeSetUp();

        adView = (AdView)findViewById(R.id.adViewAbout);
        // Activated users never initialise the ads SDK. onResume still runs afterwards and is what
        // actually hides the view.
        if(isActivated()){
            return;
        }
        MobileAds.initialize(AboutActivity.this,msg(R.string.admob_app_id));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preference is read fresh on each resume, so a change made by the tap counters takes
        // effect the next time the screen resumes, not immediately.
        if(isActivated()){
            // disable ad view
            adView.setEnabled(false);
            adView.setVisibility(View.GONE);
        }else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Clears the status and navigation bar colours and sets a black drawable as the window
     * background, so the bars show that background. Other activities call this statically on
     * themselves.
     */
    public static void setStatusBarGradiant(AppCompatActivity activity) {
        Window window = activity.getWindow();
        Drawable background = activity.getResources().getDrawable(R.drawable.background_black);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor and setNavigationBarColor exist only from API 21. Older devices keep
        // their default bars but still get the window background.
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
        }
        window.setBackgroundDrawable(background);
    }

    public void contact(View v){
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, HomeActivity.msg(R.string.about_subject,this));
        // The message/rfc822 type limits the chooser mostly to email-capable apps.
        i.setType("message/rfc822");
        startActivity(Intent.createChooser(i, HomeActivity.msg(R.string.contact,this)));
    }

    /**
     * getApplicationInfo throws when the package is not installed. Any exception at all is
     * reported as false.
     */
    public static boolean isAppInstalled(AboutActivity activity,String packageName) {
        try {
            activity.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void showSnackBar(String msg){
        Snackbar snackbar = Snackbar.make(rl,msg, Snackbar.LENGTH_SHORT);
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        // snackbar_text is the design library's id for the snackbar's message view. Its text is
        // shrunk to 13dp here.
        TextView mainTextView = (TextView) (snackBarView).findViewById(R.id.snackbar_text);
        mainTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        snackbar.show();
    }

    private void initializeSetUp(){
        company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count++;
                checkCount();
            }
        });
        company3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count2++;
                checkCount2();
            }
        });
    }

    private void checkCount(){
        // Uses >= so that every tap after the seventh writes the value again. commit() writes
        // synchronously on the UI thread.
        if(count >= 7){
            SharedPreferences gotData = getSharedPreferences("data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = gotData.edit();
            editor.putString("activated","pro_activated").commit();
        }
    }
    private void checkCount2(){
        // Mirrors checkCount but stores "not_activated". Whichever counter crossed seven most
        // recently decides the stored state.
        if(count2 >= 7){
            SharedPreferences gotData = getSharedPreferences("data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = gotData.edit();
            editor.putString("activated","not_activated").commit();
        }
    }

    public boolean isActivated(){
        SharedPreferences gotData = getSharedPreferences("data", Context.MODE_PRIVATE);
        // A missing key falls back to "not_activated". Only the exact string "pro_activated"
        // counts as activated.
        return gotData.getString("activated","not_activated").equals("pro_activated");
    }
    private String msg(int stringId){
        return getResources().getString(stringId);
    }
}
