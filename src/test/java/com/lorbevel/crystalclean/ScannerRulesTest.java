/*
 * Runs scanner classes directly instead of through the UI, each built with a result list, a
 * whitelist, a single location (the storage root) and the activity. Each test calls start() and
 * then reads getList(), fixing by example which names each keyword rule accepts and how
 * whitelisted paths break up a folder that would otherwise be listed whole. The last test chains
 * the empty-file scanner's result into the empty-folder scanner.
 */
package com.lorbevel.crystalclean;

import static com.lorbevel.crystalclean.HomeScreenTest.file;
import static com.lorbevel.crystalclean.HomeScreenTest.sparse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannerRulesTest {
    HomeActivity home;
    File root;
    List<File> list = new ArrayList<>();
    List<File> whitelist = new ArrayList<>();
    File[] locations;

    @Before
    public void setUp() {
        home = HomeScreenTest.launch();
        root = Environment.getExternalStorageDirectory();
        locations = new File[]{root};
    }

    /**
     * Strips the root and its separator, then sorts, because the scanners' output order is not
     * fixed.
     */
    List<String> names(List<File> found) {
        List<String> names = new ArrayList<>();
        for (File f : found)
            names.add(f.toString().substring(root.toString().length() + 1));
        Collections.sort(names);
        return names;
    }

    /**
     * One-byte files, so the empty-file rule never applies to them.
     */
    void files(String... paths) throws IOException {
        for (String path : paths)
            file(path, 1);
    }

    /**
     * "log" counts after a separator, at a case change or with an s ("appLogsFile", "logs.txt");
     * "catalog", "logger" and "LOGFILE" do not. The file log.png is left out, but the folder
     * d/log.png is listed.
     */
    @Test
    public void logNamesMustStandAsAWord() throws IOException {
        files("app_log_1", "myLogFile", "appLogsFile", "catalog", "crash.log", "logger", "LOGFILE", "log.png", "logs.txt", "d/log.png/a");
        LogFilesScanner scanner = new LogFilesScanner(list, whitelist, locations, home);
        scanner.start();
        assertEquals(Arrays.asList("appLogsFile", "app_log_1", "crash.log", "d/log.png", "logs.txt", "myLogFile"), names(scanner.getList()));
    }

    /**
     * cached, precache, appcachedir and thumbcache.jpg are not listed; the .cache folder is one
     * entry, not its nested content.
     */
    @Test
    public void cacheNamesMustStandAsAWord() throws IOException {
        files("cache_img", "cacheFiles", "cached", "img_cache", "imgCache", "precache", "app_cache_v2", "appCacheDir",
                "appcachedir", "thumbcache.jpg", "web_cache.tmp", ".cache/a/b.png");
        CacheFilesScanner scanner = new CacheFilesScanner(list, whitelist, locations, home);
        scanner.start();
        assertEquals(Arrays.asList(".cache", "appCacheDir", "app_cache_v2", "cacheFiles", "cache_img", "imgCache", "img_cache", "web_cache.tmp"),
                names(scanner.getList()));
    }

    /**
     * tmpfile, attempt and tmp_photo.jpg are left out, while tmp_session.log, .tmp, Temp and
     * a/TEMP_x are listed.
     */
    @Test
    public void temporaryNamesMustStandAsAWord() throws IOException {
        files("tmp_cache", "myTmp", "tmpfile", "attempt", "tmp_photo.jpg", "tmp_session.log", ".tmp", "Temp", "a/TEMP_x");
        TemporaryFilesScanner scanner = new TemporaryFilesScanner(list, whitelist, locations, home);
        scanner.start();
        assertEquals(Arrays.asList(".tmp", "Temp", "a/TEMP_x", "myTmp", "tmp_cache", "tmp_session.log"), names(scanner.getList()));
    }

    /**
     * app/cache holds a whitelisted file, so it is walked instead of listed: old_cache.db matches
     * and photo.db does not. web/cache holds a whitelisted folder, and its old.db does not match.
     * img_cache is itself whitelisted. The whitelisted app/logs hides its only file from the log
     * scanner.
     */
    @Test
    public void aFolderHoldingAWhitelistedPathIsWalkedInstead() throws IOException {
        files("app/cache/keep.db", "app/cache/old_cache.db", "app/cache/photo.db", "web/cache/kept/a.db", "web/cache/old.db",
                "img_cache/a.db", "app/logs/a.txt");
        for (String kept : new String[]{"app/cache/keep.db", "web/cache/kept", "img_cache", "app/logs"})
            whitelist.add(new File(root, kept));
        CacheFilesScanner cache = new CacheFilesScanner(list, whitelist, locations, home);
        cache.start();
        assertEquals(Arrays.asList("app/cache/old_cache.db"), names(cache.getList()));
        LogFilesScanner log = new LogFilesScanner(new ArrayList<File>(), whitelist, locations, home);
        log.start();
        assertTrue(log.getList().isEmpty());
    }

    /**
     * .config holds a whitelisted file, so only its hidden entry .old is listed, not a.txt. .data
     * holds a whitelisted folder, so nothing under it is listed.
     */
    @Test
    public void aHiddenFolderHoldingAWhitelistedPathIsWalkedInstead() throws IOException {
        files(".config/keep.txt", ".config/.old", ".config/a.txt", ".vault/a", ".thumbs", ".data/kept/a.txt");
        whitelist.add(new File(root, ".config/keep.txt"));
        whitelist.add(new File(root, ".data/kept"));
        HiddenFilesScanner hidden = new HiddenFilesScanner(list, whitelist, locations, home);
        hidden.start();
        assertEquals(Arrays.asList(".config/.old", ".thumbs"), names(hidden.getList()));
    }

    /**
     * c/2.dat is rewritten to two bytes, so it has no equal. Among the large files, a and b are
     * equal zeros, c differs in its first byte, and d is whitelisted. Only the second copy of each
     * equal pair is listed.
     */
    @Test
    public void duplicatesOfSmallAndLargeFiles() throws IOException {
        files("a/1.txt", "b/1.txt", "c/2.dat");
        file("c/2.dat", 2);
        sparse("big/a.bin", Constants.LARGE_SIZE + 5);
        sparse("big/b.bin", Constants.LARGE_SIZE + 5);
        sparse("big/c.bin", Constants.LARGE_SIZE + 5);
        try (RandomAccessFile c = new RandomAccessFile(new File(root, "big/c.bin"), "rw")) {
            c.write(7);
        }
        sparse("big/d.bin", Constants.LARGE_SIZE + 5);
        whitelist.add(new File(root, "big/d.bin"));
        CloneFilesScanner scanner = new CloneFilesScanner(list, whitelist, locations, home);
        scanner.start();
        assertEquals(Arrays.asList("b/1.txt", "big/b.bin"), names(scanner.getList()));
    }

    /**
     * The first scanner's result is the second one's input list. a/b holds only an empty file, so
     * a/b and a are both empty; c holds a full file, so only its empty sub-folder d is added.
     */
    @Test
    public void aFolderOfEmptyEntriesIsEmpty() throws IOException {
        file("keep.txt", 1);
        file("a/b/empty.txt", 0);
        file("c/full.txt", 1);
        new File(root, "c/d").mkdirs();
        EmptyFilesScanner files = new EmptyFilesScanner(list, whitelist, locations, home);
        files.start();
        EmptyFolderScanner folders = new EmptyFolderScanner(files.getList(), whitelist, locations, home);
        folders.start();
        assertEquals(Arrays.asList("a", "a/b", "a/b/empty.txt", "c/d"), names(folders.getList()));
    }
}
