/*
 * Robolectric tests that drive the settings, backup-and-restore, blacklist and whitelist screens
 * through their views and check the saved results in the preferences store returned by data() and
 * in the DatabaseHelper tables. Files are created under the emulated external storage root, and
 * folders are chosen through the file picker library's dialog with pick(). Some tests then start
 * the home screen and run a scan to confirm that saved settings and lists change what it finds.
 * The last test exercises FileCrypt directly, through its main entry point and its encrypt method.
 */
package com.lorbevel.crystalclean;

import static com.lorbevel.crystalclean.HomeScreenTest.clickButton;
import static com.lorbevel.crystalclean.HomeScreenTest.file;
import static com.lorbevel.crystalclean.HomeScreenTest.lastSnackbar;
import static com.lorbevel.crystalclean.HomeScreenTest.message;
import static com.lorbevel.crystalclean.HomeScreenTest.str;
import static com.lorbevel.crystalclean.MenusTest.data;
import static com.lorbevel.crystalclean.MenusTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Emulated external storage root; every path the tests create or expect lies beneath it.
     */
    File root = Environment.getExternalStorageDirectory();
    /**
     * A fresh helper for each test instance, used to seed and read the blacklist and whitelist
     * tables directly.
     */
    DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());

    // Marks the named entries in the open file picker, then presses its select button
    static void pick(String... names) {
        // Idles the main looper so the newly opened picker has laid out its rows before they are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(com.github.angads25.filepicker.R.id.fileList);
        for (String name : names)
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Rows are matched by their shown name; a name found in no row marks nothing, and
                // marking a row twice would toggle it back.
                if (((TextView) row.findViewById(com.github.angads25.filepicker.R.id.fname)).getText().toString().equals(name))
                    row.findViewById(com.github.angads25.filepicker.R.id.file_mark).performClick();
            }
        picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        // Idles again so the selection callback has run before the caller checks screens or the
        // database.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void grantRead() {
        // Without read permission, the screens under test would not be expected to open the picker
        // or list storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static List<String> shown(Activity activity) {
        // Only rows the RecyclerView has attached as children are read, so this returns the
        // visible entries in screen order.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.list_item_textview)).getText().toString());
        return names;
    }

    /**
     * Collects column 1 of each row, read as the stored path; it reads from the cursor's current
     * position and does not close the cursor.
     */
    static List<String> paths(Cursor cursor) {
        List<String> paths = new ArrayList<>();
        while (cursor.moveToNext())
            paths.add(cursor.getString(1));
        return paths;
    }

    @Test
    public void settingsAreShownAndSavedOnLeaving() throws Exception {
        // commit() writes synchronously, so the activity reads these values during setup().
        data().edit().putBoolean("autoclean", true).putString("extensions", "xyz").commit();
        new File(root, "Music").mkdirs();
        grantRead();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_autoclean)).isChecked());
        // showFileSize is never written here, so this checks that the checkbox starts checked by
        // default.
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_showFileSize)).isChecked());
        assertEquals("xyz", ((EditText) settings.findViewById(R.id.et_extensions)).getText().toString());
        assertEquals(root.toString(), ((TextView) settings.findViewById(R.id.et_location)).getText().toString());

        ((CheckBox) settings.findViewById(R.id.cb_tips)).setChecked(false);
        ((EditText) settings.findViewById(R.id.et_extensions)).setText("abc, def");
        settings.findViewById(R.id.settings_browse).performClick();
        pick("Music");
        // Pausing the activity is what saves the edited fields, which the assertions below read
        // back.
        controller.pause();
        assertFalse(data().getBoolean("tips", true));
        assertEquals("abc, def", data().getString("extensions", null));
        assertEquals(new File(root, "Music").toString(), data().getString("location", null));

        settings.findViewById(R.id.settings_reset).performClick();
        controller.pause();
        // Reset puts the location back to the storage root, and it is saved on the next pause.
        assertEquals(root.toString(), data().getString("location", null));

        int[] buttons = {R.id.settings_backup_restore, R.id.settings_blacklist, R.id.settings_whitelist};
        Class<?>[] screens = {BackupAndRestoreActivity.class, BlackListActivity.class, WhiteListActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            settings.findViewById(buttons[i]).performClick();
            // Each button must start its own screen, checked by the class name of the started
            // intent.
            assertEquals(screens[i].getName(), started(settings).getComponent().getClassName());
        }
    }

    @Test
    public void theNextScanUsesTheSavedLocationAndExtensions() throws Exception {
        file("a.abc", 1);
        file("Music/b.abc", 1);
        file("Music/c.def", 1);
        file("Music/d.txt", 1);
        // The extensions value mixes spacing and a leading dot, so both "abc" and ".def" must be
        // recognised.
        data().edit().putString("location", new File(root, "Music").toString()).putString("extensions", "abc, .def").commit();
        HomeActivity home = MenusTest.laterStart();
        HomeScreenTest.scan(home, R.id.cbblacklistExtension);
        // a.abc lies outside Music and d.txt has an unlisted extension, so only b.abc and c.def
        // remain.
        assertEquals(Arrays.asList("Music/b.abc", "Music/c.def"), HomeScreenTest.sorted(HomeScreenTest.rows(home)));
    }

    @Test
    public void backupAndRestoreBringBackSettingsAndLists() throws Exception {
        database.insertBlacklistItem(root + "/old");
        database.insertWhitelistItem(root + "/keep");
        data().edit().putBoolean("autoclean", true).putString("extensions", "xyz").commit();
        BackupAndRestoreActivity screen = Robolectric.buildActivity(BackupAndRestoreActivity.class).setup().get();
        screen.findViewById(R.id.backuprestore_backup).performClick();
        assertEquals(str(R.string.backup_complete), lastSnackbar(screen));
        // With no file name entered, backup writes to the default name in the storage root.
        File backup = new File(root, Constants.DEFAULT_BACKUP_FILE_NAME);
        assertTrue(new FileCrypt(backup).isEncrypted());

        screen.findViewById(R.id.backuprestore_backup).performClick();
        // A second backup to an existing file asks before overwriting.
        assertEquals(str(R.string.file_exist_message), message());
        byte[] before = Files.readAllBytes(backup.toPath());
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        // Declining leaves the earlier backup byte for byte unchanged.
        assertArrayEquals(before, Files.readAllBytes(backup.toPath()));

        // Preferences and both list entries are wiped so that only the restore can bring them
        // back.
        data().edit().clear().commit();
        database.deleteBlacklistItem(root + "/old");
        database.deleteWhitelistItem(root + "/keep");
        screen.findViewById(R.id.backuprestore_restore).performClick();
        assertEquals(str(R.string.restore_complete), lastSnackbar(screen));
        assertTrue(data().getBoolean("autoclean", false));
        assertEquals("xyz", data().getString("extensions", null));
        // showFileSize was never set explicitly before the backup, yet it must read true after the
        // clear and the restore.
        assertTrue(data().getBoolean("showFileSize", false));
        assertEquals(Arrays.asList(root + "/old"), paths(database.getBlacklistItems()));
        assertEquals(Arrays.asList(root + "/keep"), paths(database.getWhitelistItems()));
        // After the restore the backup on disk is still encrypted.
        assertTrue(new FileCrypt(backup).isEncrypted());
    }

    @Test
    public void badFileNamesAndMissingOrForeignFilesAreRefused() throws Exception {
        BackupAndRestoreActivity screen = Robolectric.buildActivity(BackupAndRestoreActivity.class).setup().get();
        EditText name = screen.findViewById(R.id.backuprestore_filename);
        name.setText("../data.bak");
        screen.findViewById(R.id.backuprestore_backup).performClick();
        assertEquals(str(R.string.invalid_file), lastSnackbar(screen));
        screen.findViewById(R.id.backuprestore_restore).performClick();
        assertEquals(str(R.string.invalid_file), lastSnackbar(screen));
        // A name that climbs out of the root is refused for both actions, and nothing is written
        // beside the root.
        assertFalse(new File(root.getParentFile(), "data.bak").exists());

        name.setText("missing.bak");
        screen.findViewById(R.id.backuprestore_restore).performClick();
        assertEquals(str(R.string.file_unexist), lastSnackbar(screen));

        file("notes.bak", 10);
        name.setText("notes.bak");
        screen.findViewById(R.id.backuprestore_restore).performClick();
        // A plain 10-byte file that is not a backup makes restore fail with the generic error.
        assertEquals(str(R.string.unknown_err), lastSnackbar(screen));

        name.setText("damaged.bak");
        screen.findViewById(R.id.backuprestore_backup).performClick();
        File damaged = new File(root, "damaged.bak");
        // Arrays.copyOf keeps only the first 100 bytes, padding with zeros if the file is shorter,
        // so the backup is damaged.
        Files.write(damaged.toPath(), Arrays.copyOf(Files.readAllBytes(damaged.toPath()), 100));
        screen.findViewById(R.id.backuprestore_restore).performClick();
        assertEquals(str(R.string.unknown_err), lastSnackbar(screen));
        // The failed restore leaves the damaged file in its encrypted form.
        assertTrue(new FileCrypt(damaged).isEncrypted());
    }

    @Test
    public void blacklistAddsRemovesAndClears() throws Exception {
        database.insertBlacklistItem(root + "/old");
        file("a.txt", 1);
        new File(root, "dir").mkdirs();
        grantRead();
        BlackListActivity screen = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        // The seeded entry root + "/old" is shown relative to the root, as "old".
        assertEquals(Arrays.asList("old"), shown(screen));

        screen.findViewById(R.id.list_add).performClick();
        pick("a.txt", "dir");
        screen.findViewById(R.id.list_add).performClick();
        // a.txt is picked again; the count of 3 (the seeded entry plus a.txt and dir) shows that
        // the repeat was not added twice.
        pick("a.txt");
        // Idles so the list adapter refreshes before its rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shown(screen).size());
        assertEquals(3, paths(database.getBlacklistItems()).size());

        RecyclerView list = screen.findViewById(R.id.recyclerView);
        int added = shown(screen).indexOf("a.txt");
        // The row index from shown() is the child index, because both follow the attached rows in
        // order.
        list.getChildAt(added).findViewById(R.id.list_item_remove_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(screen).contains("a.txt"));
        assertFalse(paths(database.getBlacklistItems()).contains(root + "/a.txt"));

        screen.findViewById(R.id.list_remove_all).performClick();
        // Clearing the list asks for confirmation first, and the positive button empties both the
        // screen and the table.
        assertEquals(str(R.string.confirm_blacklist), message());
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, shown(screen).size());
        assertEquals(0, paths(database.getBlacklistItems()).size());
    }

    @Test
    public void whitelistAddsRemovesAndClears() throws Exception {
        File kept = file("app/crash.log", 1);
        file("app/old.log", 1);
        grantRead();
        WhiteListActivity screen = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        screen.findViewById(R.id.list_add).performClick();
        // The list view is fetched before idling; its rows exist only after the idle that follows.
        ListView picker = ShadowDialog.getLatestDialog().findViewById(com.github.angads25.filepicker.R.id.fileList);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < picker.getChildCount(); i++)
            if (((TextView) picker.getChildAt(i).findViewById(com.github.angads25.filepicker.R.id.fname)).getText().toString().equals("app"))
                picker.performItemClick(picker.getChildAt(i), i, 0);
        pick("crash.log", "old.log");
        // Whitelist entries are stored as full paths, sorted here because the stored order is not
        // checked.
        assertEquals(Arrays.asList(kept.toString(), root + "/app/old.log"), HomeScreenTest.sorted(paths(database.getWhitelistItems())));

        RecyclerView list = screen.findViewById(R.id.recyclerView);
        list.getChildAt(shown(screen).indexOf("app/old.log")).findViewById(R.id.list_item_remove_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("app/crash.log"), shown(screen));
        assertEquals(Arrays.asList(kept.toString()), paths(database.getWhitelistItems()));

        HomeActivity home = MenusTest.laterStart();
        HomeScreenTest.scan(home, R.id.cblogFiles);
        // Only app/old.log shows in the log-file scan, because crash.log stays on the whitelist
        // while old.log was removed.
        assertEquals(Arrays.asList("app/old.log"), HomeScreenTest.rows(home));

        screen.findViewById(R.id.list_remove_all).performClick();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, paths(database.getWhitelistItems()).size());
    }

    @Test
    public void fileCryptEncryptsDecryptsAndRefusesAWrongPassword() throws Exception {
        File plain = file("secret.txt", 0);
        // Multi-line JSON-like text with non-ASCII characters checks that the round trip returns
        // the exact bytes.
        byte[] text = "{\"a\": 1}\n\u00e9\u00ff".getBytes("UTF-8");
        Files.write(plain.toPath(), text);
        // On a plain file, main with a path and password encrypts it in place.
        FileCrypt.main(new String[]{plain.toString(), "pass"});
        assertTrue(new FileCrypt(plain).isEncrypted());
        assertFalse(Arrays.equals(text, Files.readAllBytes(plain.toPath())));
        byte[] encrypted = Files.readAllBytes(plain.toPath());
        try {
            FileCrypt.main(new String[]{plain.toString(), "wrong"});
            throw new AssertionError("a wrong password was taken");
        } catch (RuntimeException refused) {
            // On an encrypted file, a wrong password is refused with this message.
            assertEquals("Incorrect Password !", refused.getMessage());
        }
        // The failed attempt leaves the encrypted bytes unchanged.
        assertArrayEquals(encrypted, Files.readAllBytes(plain.toPath()));
        try {
            new FileCrypt(plain).encrypt("pass");
            throw new AssertionError("encrypted twice");
        } catch (RuntimeException refused) {
            // Encrypting a file that is already encrypted is refused, whatever the password.
            assertEquals("File already encrypted !", refused.getMessage());
        }
        // With the right password, main decrypts the file back to the original bytes.
        FileCrypt.main(new String[]{plain.toString(), "pass"});
        assertArrayEquals(text, Files.readAllBytes(plain.toPath()));
    }
}
