/*
 * Tests the navigation drawer, the options menu, the toolbar, the pro purchase state, ad requests,
 * the about screen and the tutorial, reusing HomeScreenTest's launch, dialog and snackbar helpers.
 * Tests share app state through the "data" SharedPreferences: "count" decides whether the tutorial
 * opens on launch, and "activated" holds the pro state. Started activities are taken from
 * Robolectric's queue one at a time, so each check consumes the intent of the action just before
 * it, and an unread intent would shift every later check.
 */
package com.lorbevel.crystalclean;

import static com.lorbevel.crystalclean.HomeScreenTest.dialog;
import static com.lorbevel.crystalclean.HomeScreenTest.launch;
import static com.lorbevel.crystalclean.HomeScreenTest.lastSnackbar;
import static com.lorbevel.crystalclean.HomeScreenTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorbevel.crystalclean.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    /**
     * The same preferences file and mode the app reads its settings from.
     */
    static SharedPreferences data() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
    }

    /**
     * Removes and returns the oldest queued intent, or null when none is waiting.
     */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A stored count of 2 makes the launch count as a later start, so no tutorial intent sits in
     * the queue ahead of the ones a test checks.
     */
    static HomeActivity laterStart() {
        data().edit().putInt("count", 2).commit();
        return launch();
    }

    // The mail that a chooser started by the app offers
    static Intent mail(Activity activity, int subject) {
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(str(subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        return mail;
    }

    /**
     * Counts the log lines under the "Ads" tag that start with the given text; the log is not
     * cleared within a test, so the counts are running totals.
     */
    static int requests(String what) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads"))
            if (item.msg.startsWith(what))
                count++;
        return count;
    }

    /**
     * A first launch, with no count stored, starts the tutorial; a later start queues nothing.
     */
    @Test
    public void firstStartOpensTheTutorialOnce() {
        assertEquals(TutorialActivity.class.getName(), started(launch()).getComponent().getClassName());
        assertNull(started(laterStart()));
    }

    /**
     * The first four items open their screens in array order. Share sends text that ends with the
     * store id. Review, bug and help each open a mail chooser with its own subject, and review
     * also sets the recipient. Rate and tips open dialogs instead of activities.
     */
    @Test
    public void drawerItemsDoWhatTheySay() {
        HomeActivity home = laterStart();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        int[] opening = {R.id.menu_settings, R.id.menu_backup_restore, R.id.menu_tutorial, R.id.menu_info};
        Class<?>[] screens = {SettingsActivity.class, BackupAndRestoreActivity.class, TutorialActivity.class, AboutActivity.class};
        for (int i = 0; i < opening.length; i++) {
            drawer.getMenu().performIdentifierAction(opening[i], 0);
            assertEquals(screens[i].getName(), started(home).getComponent().getClassName());
        }
        drawer.getMenu().performIdentifierAction(R.id.menu_share, 0);
        assertTrue(started(home).getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.lorbevel.crystalclean"));
        drawer.getMenu().performIdentifierAction(R.id.menu_review, 0);
        assertEquals(str(R.string.email), mail(home, R.string.feedback_title).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        drawer.getMenu().performIdentifierAction(R.id.menu_bug, 0);
        mail(home, R.string.error_report);
        drawer.getMenu().performIdentifierAction(R.id.menu_help, 0);
        mail(home, R.string.help_msg);
        drawer.getMenu().performIdentifierAction(R.id.menu_playstore, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.lorbevel.crystalclean", started(home).getDataString());
        drawer.getMenu().performIdentifierAction(R.id.menu_rate, 0);
        assertTrue(dialog().findViewById(R.id.star1).isShown());
        drawer.getMenu().performIdentifierAction(R.id.menu_tips, 0);
        assertTrue(((TextView) dialog().findViewById(R.id.tvTips)).getText().toString().startsWith("* "));
    }

    /**
     * The toolbar and its text view both open the about screen, the same as the info menu item.
     */
    @Test
    public void optionsMenuAndToolbarOpenTheirScreens() {
        HomeActivity home = laterStart();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), started(home).getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.action_share);
        assertEquals(Intent.ACTION_SEND, started(home).getAction());
        shadowOf(home).clickMenuItem(R.id.action_info);
        assertEquals(AboutActivity.class.getName(), started(home).getComponent().getClassName());
        home.findViewById(R.id.toolbar).performClick();
        assertEquals(AboutActivity.class.getName(), started(home).getComponent().getClassName());
        home.findViewById(R.id.toolbar_text).performClick();
        assertEquals(AboutActivity.class.getName(), started(home).getComponent().getClassName());
    }

    /**
     * Pressing menu_pro does not change "activated" on its own. Adding an owned purchase of
     * ITEM_SKU and running the inventory query through the activity's listener stores
     * pro_activated and hides the home banner. After that, menu_pro only shows a snackbar.
     */
    @Test
    public void proStaysUnpaidUntilAPurchaseIsOwned() throws Exception {
        HomeActivity home = laterStart();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.menu_pro, 0);
        assertEquals("not_activated", data().getString("activated", "not_activated"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.adViewHome).getVisibility());

        home.mHelper.addPurchaseForTest(new Purchase(HomeActivity.ITEM_SKU));
        home.mHelper.queryInventoryAsync(home.mGotInventoryListener);
        assertEquals("pro_activated", data().getString("activated", ""));
        assertEquals(View.GONE, home.findViewById(R.id.adViewHome).getVisibility());
        drawer.getMenu().performIdentifierAction(R.id.menu_pro, 0);
        assertEquals(str(R.string.already_upgraded), lastSnackbar(home));
    }

    /**
     * The home screen and the five other screens request six banners in all, and the home screen
     * requests the single interstitial. After "activated" becomes pro_activated, launching all six
     * again leaves both running totals unchanged, so no new requests are made.
     */
    @Test
    public void adsAreRequestedUntilActivated() {
        List<Class<? extends Activity>> screens = Arrays.asList(AboutActivity.class, SettingsActivity.class,
                BackupAndRestoreActivity.class, BlackListActivity.class, WhiteListActivity.class);
        laterStart();
        for (Class<? extends Activity> screen : screens)
            Robolectric.buildActivity(screen).setup();
        assertEquals(6, requests("banner requested"));
        assertEquals(1, requests("interstitial requested"));

        data().edit().putString("activated", "pro_activated").commit();
        HomeActivity home = launch();
        assertEquals(View.GONE, home.findViewById(R.id.adViewHome).getVisibility());
        for (Class<? extends Activity> screen : screens)
            Robolectric.buildActivity(screen).setup();
        assertEquals(6, requests("banner requested"));
        assertEquals(1, requests("interstitial requested"));
    }

    /**
     * Six taps on the developer view leave "activated" unset and the seventh sets it to
     * pro_activated. Seven taps on the other view set it back to not_activated.
     */
    @Test
    public void aboutShowsVersionAndCountsTaps() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0.2", ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());
        assertEquals("Build 3", ((TextView) about.findViewById(R.id.about_app_build)).getText().toString());
        about.findViewById(R.id.about_contact).performClick();
        assertEquals("support@mail.example", mail(about, R.string.about_subject).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        for (int i = 0; i < 6; i++)
            about.findViewById(R.id.about_app_developer_company).performClick();
        assertNull(data().getString("activated", null));
        about.findViewById(R.id.about_app_developer_company).performClick();
        assertEquals("pro_activated", data().getString("activated", null));
        for (int i = 0; i < 7; i++)
            about.findViewById(R.id.about_app_developer_company3).performClick();
        assertEquals("not_activated", data().getString("activated", null));
    }

    /**
     * The pager holds nine slides, each carrying its layout in the "layoutResId" argument, in the
     * listed order. Skip finishes the activity, and so does done on the last slide of a new
     * instance.
     */
    @Test
    public void tutorialShowsNineSlidesAndCloses() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(com.github.paolorotolo.appintro.R.id.view_pager);
        FragmentPagerAdapter slides = (FragmentPagerAdapter) pager.getAdapter();
        int[] layouts = {R.layout.tutorial_1, R.layout.tutorial_x, R.layout.tutorial_2, R.layout.tutorial_3, R.layout.tutorial_4,
                R.layout.tutorial_5, R.layout.tutorial_6, R.layout.tutorial_7, R.layout.tutorial_8};
        assertEquals(layouts.length, slides.getCount());
        for (int i = 0; i < layouts.length; i++)
            assertEquals(layouts[i], slides.getItem(i).getArguments().getInt("layoutResId"));
        tutorial.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        assertTrue(tutorial.isFinishing());

        tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ((ViewPager) tutorial.findViewById(com.github.paolorotolo.appintro.R.id.view_pager)).setCurrentItem(layouts.length - 1);
        tutorial.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertTrue(tutorial.isFinishing());
    }
}
