/*
 * Drives the cleaner's home screen under Robolectric: each test creates files under the emulated
 * external storage root, launches the activity through its launcher intent, ticks category boxes,
 * presses the scan button and then reads the result rows, the title, snackbars, dialogs and the
 * button icon. The static helpers are also used by the other test classes. A scan runs on the
 * activity's scannerThread, so press joins that thread and then idles the main looper, which lets
 * results posted back to the UI reach the views. Cleaning is instead polled through isCleaned. The
 * snackbar and dialog readers idle the looper first so that pending UI work lands before they
 * read.
 */
package com.lorbevel.crystalclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Category checkboxes in the order that launcherOpensHomeScreen checks their starting states;
     * tick clears every one of these before setting the wanted ones.
     */
    static final int[] BOXES = {R.id.cblogFiles, R.id.cbcacheFiles, R.id.cbtemporaryFiles, R.id.cbduplicateFiles, R.id.cbhiddenFiles,
            R.id.cbblacklistFiles, R.id.cbblacklistExtension, R.id.cbbigFiles, R.id.cbemptyFiles};

    /**
     * Resolves the launcher activity through the package manager instead of naming it, so the
     * manifest must expose a launcher entry for the package; get(0) throws when none matches.
     * setup() takes the activity through create, start and resume.
     */
    static HomeActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.lorbevel.crystalclean");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Intent intent = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /**
     * Writes a file of zero bytes of the given size under the storage root, creating missing
     * parent folders and overwriting any existing file. For example, file("app/crash.log", 100)
     * gives a 100-byte file two levels down.
     */
    static File file(String path, int size) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    // Ticks only the given category boxes, grants storage and presses the scan button until the scan is done
    static void scan(HomeActivity home, int... ticked) throws InterruptedException {
        tick(home, ticked);
        press(home);
    }

    /**
     * Clearing every box first keeps the launch defaults out of the scan; with no ids given, all
     * boxes end up unticked. Granting storage here means the click never takes the permission
     * request path, which permissionIsAskedThenTheScanStarts covers instead.
     */
    static void tick(HomeActivity home, int... ticked) {
        for (int id : BOXES)
            ((CheckBox) home.findViewById(id)).setChecked(false);
        for (int id : ticked)
            ((CheckBox) home.findViewById(id)).setChecked(true);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * join only waits on the thread that the click left in scannerThread, so a click that starts
     * no scan must not come through here. The idle afterwards runs the callbacks that the scan
     * posted to the main thread.
     */
    static void press(HomeActivity home) throws InterruptedException {
        home.findViewById(R.id.buttonScan).performClick();
        home.scannerThread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads each row's checkbox text from the RecyclerView's current children, so only rows that
     * are laid out are returned.
     */
    static List<String> rows(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.deletionRecyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((CheckBox) list.getChildAt(i).findViewById(R.id.cbListItem)).getText().toString());
        return names;
    }

    static String title(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.titlePrimary)).getText().toString();
    }

    /**
     * In BOXES order, the duplicate, hidden and empty boxes start unticked and all the others
     * start ticked.
     */
    @Test
    public void launcherOpensHomeScreen() {
        HomeActivity home = launch();
        boolean[] ticked = {true, true, true, false, false, true, true, true, false};
        for (int i = 0; i < BOXES.length; i++)
            assertEquals(ticked[i], ((CheckBox) home.findViewById(BOXES[i])).isChecked());
        assertTrue(home.findViewById(R.id.buttonScan).isShown());
    }

    // Texts of the snackbars on screen, the newest last
    static List<String> snackbars(android.app.Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Depth-first walk of the whole view tree, so texts come out in tree order.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getId() == android.support.design.R.id.snackbar_text)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /**
     * Returns null when no snackbar text view is in the tree.
     */
    static String lastSnackbar(android.app.Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = snackbars(activity);
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    /**
     * Takes the latest dialog that Robolectric recorded and casts it to the support AlertDialog;
     * any other dialog type there throws ClassCastException.
     */
    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * which is one of the DialogInterface.BUTTON_* constants; the idle lets the click's effects,
     * such as a follow-up dialog, take place.
     */
    static void clickButton(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The resource id the button's drawable was created from, so the scan, clean and done states
     * can be compared as ids.
     */
    static int icon(HomeActivity home) {
        return shadowOf(((ImageButton) home.findViewById(R.id.buttonScan)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Cleaning offers no thread to join, so this polls isCleaned every 10 ms for at most 500
     * rounds, about five seconds, and then idles the looper. It does not fail on timeout; the
     * assertions after it do.
     */
    static void waitForClean(HomeActivity home) throws InterruptedException {
        for (int i = 0; i < 500 && !home.isCleaned; i++)
            Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Worked numbers: crash.log (100 B) plus the logs folder holding a.txt (100 B) give 2 files, 1
     * folder and 200 B. catalog.txt only contains "log" inside a longer word and is left out.
     * Found rows come up ticked, as the check on the second row shows.
     */
    @Test
    public void scanListsLogFiles() throws Exception {
        file("keep.txt", 10);
        file("app/crash.log", 100);
        file("app/logs/a.txt", 100);
        file("app/catalog.txt", 10);
        HomeActivity home = launch();
        scan(home, R.id.cblogFiles);
        assertEquals("Files: 2\nFolders: 1\nSpace: 200 B", title(home));
        assertEquals(Arrays.asList("app/crash.log", "app/logs"), sorted(rows(home)));
        RecyclerView list = home.findViewById(R.id.deletionRecyclerView);
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.cbListItem)).isChecked());
    }

    /**
     * The .cache folder is one row with its content inside it; image_cache.tmp matches, while
     * thumbcache.jpg, where "cache" is joined to another word, does not.
     */
    @Test
    public void scanListsCacheFiles() throws Exception {
        file("app/.cache/a.png", 10);
        file("app/image_cache.tmp", 10);
        file("app/thumbcache.jpg", 10);
        HomeActivity home = launch();
        scan(home, R.id.cbcacheFiles);
        assertEquals(Arrays.asList("app/.cache", "app/image_cache.tmp"), sorted(rows(home)));
    }

    /**
     * The tmp folder and the .temp extension match; attempt.txt, with "temp" inside a word, does
     * not.
     */
    @Test
    public void scanListsTemporaryFiles() throws Exception {
        file("app/tmp/a.png", 10);
        file("app/download.temp", 10);
        file("app/attempt.txt", 10);
        HomeActivity home = launch();
        scan(home, R.id.cbtemporaryFiles);
        assertEquals(Arrays.asList("app/download.temp", "app/tmp"), sorted(rows(home)));
    }

    /**
     * The three copies hold the same 12 bytes. c/other.jpg has the same length but zero bytes, so
     * equal size alone is not enough to be listed. a/photo.jpg is kept as the first copy, and the
     * other two are expected in this exact order, unsorted.
     */
    @Test
    public void scanListsDuplicatesKeepingTheFirstCopy() throws Exception {
        for (String name : new String[]{"a/photo.jpg", "b/photo.jpg", "b/copy.jpg"})
            try (FileOutputStream out = new FileOutputStream(file(name, 0))) {
                out.write("same content".getBytes());
            }
        file("c/other.jpg", 12);
        HomeActivity home = launch();
        scan(home, R.id.cbduplicateFiles);
        assertEquals(Arrays.asList("b/copy.jpg", "b/photo.jpg"), rows(home));
    }

    /**
     * Clicking the hidden box opens a confirmation and leaves the box unticked until the positive
     * button is pressed. The expected rows include the .secret folder as a single row and
     * app/.nomedia, but not app/.safebox.
     */
    @Test
    public void hiddenBoxAsksFirstThenScansHiddenEntries() throws Exception {
        file(".secret/a.txt", 10);
        file("app/.nomedia", 0);
        file("app/.safebox/a.txt", 10);
        HomeActivity home = launch();
        tick(home);
        CheckBox hidden = home.findViewById(R.id.cbhiddenFiles);
        hidden.performClick();
        assertFalse(hidden.isChecked());
        assertEquals(str(R.string.confirm_hidden_select), message());
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(hidden.isChecked());
        press(home);
        assertEquals(Arrays.asList(".secret", "app/.nomedia"), sorted(rows(home)));
    }

    /**
     * A blacklisted path that does not exist ("gone") yields no row; the existing folder shows
     * under its name relative to the storage root.
     */
    @Test
    public void scanListsBlacklistedPaths() throws Exception {
        File old = file("old/a.txt", 10).getParentFile();
        DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        database.insertBlacklistItem(old.toString());
        database.insertBlacklistItem(new File(Environment.getExternalStorageDirectory(), "gone").toString());
        HomeActivity home = launch();
        scan(home, R.id.cbblacklistFiles);
        assertEquals(Arrays.asList("old"), rows(home));
    }

    /**
     * Extension matching ignores case: .BAK is listed next to .dmp, and .txt is not.
     */
    @Test
    public void scanListsFilesWithBlacklistedExtensions() throws Exception {
        file("a/notes.BAK", 10);
        file("a/notes.txt", 10);
        file("a/report.dmp", 10);
        HomeActivity home = launch();
        scan(home, R.id.cbblacklistExtension);
        assertEquals(Arrays.asList("a/notes.BAK", "a/report.dmp"), sorted(rows(home)));
    }

    /**
     * A file of exactly BIG_FILE_SIZE is listed and one byte less is not; the .mp4 of the same
     * size is also left out. Sparse files give these sizes without writing the bytes.
     */
    @Test
    public void scanListsBigFilesOfUnknownType() throws Exception {
        sparse("big/disk.bin", Constants.BIG_FILE_SIZE);
        sparse("big/film.mp4", Constants.BIG_FILE_SIZE);
        sparse("big/small.bin", Constants.BIG_FILE_SIZE - 1);
        HomeActivity home = launch();
        scan(home, R.id.cbbigFiles);
        assertEquals(Arrays.asList("big/disk.bin"), rows(home));
    }

    /**
     * The empty file and its parent a, which holds nothing else, are both listed; b holds only the
     * empty folder c, so both are listed too.
     */
    @Test
    public void scanListsEmptyFilesAndFolders() throws Exception {
        file("keep.txt", 10);
        file("a/empty.txt", 0);
        new File(Environment.getExternalStorageDirectory(), "b/c").mkdirs();
        HomeActivity home = launch();
        scan(home, R.id.cbemptyFiles);
        assertEquals(Arrays.asList("a", "a/empty.txt", "b", "b/c"), sorted(rows(home)));
    }

    /**
     * Whitelisting one file inside logs stops the folder from being listed whole; its other file
     * old.log is listed on its own.
     */
    @Test
    public void whitelistedPathsAreNeverListed() throws Exception {
        file("app/crash.log", 10);
        File kept = file("app/logs/keep.log", 10);
        file("app/logs/old.log", 10);
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertWhitelistItem(kept.toString());
        HomeActivity home = launch();
        scan(home, R.id.cblogFiles);
        assertEquals(Arrays.asList("app/crash.log", "app/logs/old.log"), sorted(rows(home)));
    }

    /**
     * A scan that finds nothing sets the title and a snackbar and shows the done icon straight
     * away, with no clean step.
     */
    @Test
    public void nothingFoundSaysSo() throws Exception {
        file("keep.txt", 10);
        HomeActivity home = launch();
        scan(home, R.id.cblogFiles, R.id.cbcacheFiles);
        assertEquals(str(R.string.no_delete), title(home));
        assertEquals(str(R.string.no_junks), lastSnackbar(home));
        assertEquals(R.drawable.ic_done, icon(home));
    }

    /**
     * With no box ticked the click only shows a snackbar and never sets isScanStarted, so press()
     * cannot be used here.
     */
    @Test
    public void nothingTickedDoesNotScan() throws Exception {
        HomeActivity home = launch();
        tick(home);
        home.findViewById(R.id.buttonScan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(str(R.string.nothing), lastSnackbar(home));
        assertFalse(home.isScanStarted);
    }

    /**
     * The row is found by name because the row order is not fixed. Unticking b.log keeps that
     * file. The second press cleans, and a third press returns the button to the scan icon, shows
     * the category boxes again and empties the adapter.
     */
    @Test
    public void cleanDeletesTickedRowsThenResets() throws Exception {
        File a = file("a.log", 10);
        File b = file("b.log", 10);
        HomeActivity home = launch();
        scan(home, R.id.cblogFiles);
        assertEquals(R.drawable.ic_clean, icon(home));
        RecyclerView list = home.findViewById(R.id.deletionRecyclerView);
        ((CheckBox) list.getChildAt(rows(home).indexOf("b.log")).findViewById(R.id.cbListItem)).setChecked(false);
        home.findViewById(R.id.buttonScan).performClick();
        waitForClean(home);
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertTrue(title(home).endsWith(str(R.string.scan_complete)));
        assertEquals(R.drawable.ic_done, icon(home));
        home.findViewById(R.id.buttonScan).performClick();
        assertEquals(R.drawable.ic_scan, icon(home));
        assertTrue(home.findViewById(R.id.cblogFiles).isShown());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void autoCleanDeletesAtOnce() throws Exception {
        File a = file("a.log", 10);
        File b = file("b/c.tmp", 10);
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putBoolean("autoclean", true).commit();
        HomeActivity home = launch();
        scan(home, R.id.cblogFiles, R.id.cbtemporaryFiles);
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(title(home).endsWith(str(R.string.all_cleaned)));
        assertEquals(str(R.string.all_cleaned), lastSnackbar(home));
    }

    /**
     * Without a prior grant, the click requests only the storage permission. The test grants it
     * and delivers the result with request code 100, which starts the scan; the scan is then
     * joined as in press.
     */
    @Test
    public void permissionIsAskedThenTheScanStarts() throws Exception {
        file("a.log", 10);
        HomeActivity home = launch();
        home.findViewById(R.id.buttonScan).performClick();
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        home.scannerThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("a.log"), rows(home));
    }

    /**
     * When a rationale should be shown, a denial opens an explanation whose positive button asks
     * again with code 100. Without a rationale, the dialog's positive button opens the app's
     * details settings for this package.
     */
    @Test
    public void refusedPermissionExplainsOrOpensTheSettings() {
        HomeActivity home = launch();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        home.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(str(R.string.need_storage_desc), message());
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(100, shadowOf(home).getLastRequestedPermission().requestCode);

        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], false);
        home.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(str(R.string.permission_required_description), message());
        clickButton(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.lorbevel.crystalclean", settings.getData().toString());
    }

    /**
     * The single row is the logs folder, and its details count the files in its sub-folder as
     * well: two files, one folder, 1600 B in total.
     */
    @Test
    public void longPressOnAFoundFolderShowsItsDetails() throws Exception {
        file("logs/a.txt", 100);
        file("logs/sub/b.txt", 1500);
        HomeActivity home = launch();
        scan(home, R.id.cblogFiles);
        RecyclerView list = home.findViewById(R.id.deletionRecyclerView);
        list.getChildAt(0).findViewById(R.id.cbListItem).performLongClick();
        assertEquals("Files: 2, folders: 1, size: 1.5 kB", lastSnackbar(home));
    }

    /**
     * A long press on a category box shows its help text. Ticking the duplicate box is allowed at
     * once and only shows a warning snackbar, unlike the hidden box.
     */
    @Test
    public void categoryBoxesExplainThemselves() {
        HomeActivity home = launch();
        home.findViewById(R.id.cbcacheFiles).performLongClick();
        assertEquals(str(R.string.help_cache), lastSnackbar(home));
        CheckBox duplicate = home.findViewById(R.id.cbduplicateFiles);
        duplicate.performClick();
        assertTrue(duplicate.isChecked());
        assertEquals(str(R.string.confirm_time_taking_select_title), lastSnackbar(home));
    }

    /**
     * Back first shows the tips dialog. Ticking its box and pressing the positive button stores
     * tips=false and moves the task to the back instead of finishing it.
     */
    @Test
    public void backShowsTipsAndMovesTheAppBack() {
        HomeActivity home = launch();
        home.onBackPressed();
        assertTrue(((TextView) dialog().findViewById(R.id.tvTips)).getText().toString().startsWith("* "));
        ((CheckBox) dialog().findViewById(R.id.cbTips)).setChecked(true);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertFalse(home.data.getBoolean("tips", true));
    }

    /**
     * Setting isScanStarted directly stands for a scan in progress, so back asks to confirm exit
     * instead of showing tips.
     */
    @Test
    public void backWhileScanningAsksToConfirm() {
        HomeActivity home = launch();
        home.isScanStarted = true;
        home.onBackPressed();
        assertEquals(str(R.string.confirm_exit), message());
    }

    /**
     * With count stored as 40 before launch, exactly one dialog, the rate prompt, appears. Its
     * positive button leads to the star picker. Five stars then open the store page and two stars
     * start a chooser. Pressing the positive button with no star chosen only shows a snackbar.
     */
    @Test
    public void rateDialogOnEveryTwentiethStart() {
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putInt("count", 40).commit();
        HomeActivity home = launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(str(R.string.rate_desc), message());
        clickButton(DialogInterface.BUTTON_POSITIVE);
        dialog().findViewById(R.id.star5).performClick();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.lorbevel.crystalclean",
                shadowOf(home).getNextStartedActivity().getDataString());
        home.openRateDialog();
        dialog().findViewById(R.id.star2).performClick();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        home.openRateDialog();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(str(R.string.no_rating), lastSnackbar(home));
    }

    /**
     * With count stored as 100, the launch shows no dialog at all.
     */
    @Test
    public void noRateDialogPastTheFourthTime() {
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putInt("count", 100).commit();
        launch();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /**
     * Sorts in place and returns the same list, for comparing rows whose order the scan does not
     * fix.
     */
    static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }

    /**
     * Creates an empty file and extends it with setLength, so large sizes cost no writing and the
     * content reads as zeros.
     */
    static void sparse(String path, long size) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(file(path, 0), "rw")) {
            f.setLength(size);
        }
    }
}
