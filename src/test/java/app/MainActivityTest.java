/*
 * Robolectric tests that run MainActivity end to end once for each intent route. start builds the
 * activity, then sleeps and idles the main looper until the task's dialog closes, so that
 * onPostExecute, posted from the worker thread, actually runs. install registers a fake package
 * whose sourceDir points into a temp folder. Every file folder writes contains its own name, so a
 * copied file can be checked by its text alone.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Files.FileColumns;

import app.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Context context = RuntimeEnvironment.getApplication();
    /**
     * The path where the tests expect the bundle task to write its zip.
     */
    File bundle = new File(FileUtils.getBundleDirPath(context), "app.xapk");

    // Starts MainActivity and waits for its dialog to close.
    MainActivity start(String key, String value, boolean save) throws Exception {
        // "save" is always put, but MainActivity reads it only on the bundle route.
        Intent intent = new Intent(context, MainActivity.class).putExtra(key, value).putExtra("save", save);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).create().get();
        // The loop below assumes the task has shown a dialog during create().
        var dialog = ShadowDialog.getLatestDialog();
        // The loop runs at most 1000 rounds of 10 ms, about ten seconds. Sleeping gives the worker
        // thread time, and idle runs whatever it has posted to the main looper.
        for (int i = 0; dialog.isShowing() && i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
        return activity;
    }

    File folder(String name, String... files) throws Exception {
        File dir = tmp.newFolder(name);
        for (String file : files) {
            // Example: "base.apk" holds the bytes of the text "base.apk", which is what
            // exportsSingleApk compares against.
            Files.write(new File(dir, file).toPath(), file.getBytes());
        }
        return dir;
    }

    void install(String packageName, String... files) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        // sourceDir is the first named file, so its parent is the package folder that
        // FileUtils.listFilePaths scans.
        info.applicationInfo.sourceDir = new File(folder(packageName, files), files[0]).getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    Set<String> entries() throws Exception {
        try (ZipFile zip = new ZipFile(bundle)) {
            return zip.stream().map(ZipEntry::getName).collect(Collectors.toSet());
        }
    }

    @Test
    public void exportsSingleApk() throws Exception {
        install("app.one", "base.apk");
        start("package", "app.one", false);
        // A single-APK package is expected as one file named after the package, with the base
        // APK's content.
        assertEquals("base.apk", Files.readString(new File(FileUtils.getExportDir(context), "app.one.apk").toPath()));
    }

    @Test
    public void exportsSplitApksIntoEmptiedFolder() throws Exception {
        // There are two .apk files here, so the package counts as split, and notes.txt must not be
        // copied.
        install("app.split", "base.apk", "split_config.apk", "notes.txt");
        File out = new File(FileUtils.getExportDir(context), "app.split");
        out.mkdirs();
        // old.apk is placed in the output folder beforehand, so the assertion proves the folder
        // was emptied before copying.
        new File(out, "old.apk").createNewFile();
        start("package", "app.split", false);
        assertEquals(Set.of("base.apk", "split_config.apk"), Set.of(out.list()));
    }

    @Test
    public void sharesBundle() throws Exception {
        MainActivity activity = start("bundle", folder("app", "base.apk", "split.apk").getPath(), false);
        assertEquals(Set.of("base.apk", "split.apk"), entries());
        // The started intent wraps the send intent in EXTRA_INTENT, so the share intent is read
        // out of it.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", send.getType());
        // The expected URI is the authority followed directly by the bundle's absolute path, which
        // is how the stub FileProvider builds it.
        assertEquals(Uri.parse("content://com.gb.lite.version.provider" + bundle), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("2.1.1.1"));
    }

    @Test
    public void savesBundleReplacingOlderOne() throws Exception {
        bundle.getParentFile().mkdirs();
        // Three bytes that are not a zip: entries() can only read a valid archive below if the old
        // file was replaced.
        Files.write(bundle.toPath(), new byte[]{1, 2, 3});
        MainActivity activity = start("bundle", folder("app", "base.apk").getPath(), true);
        assertEquals(Set.of("base.apk"), entries());
        // With save set to true, the bundle is only written and no share activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savesFileToDownloads() throws Exception {
        // A missing file saves nothing, and its dialog closes with a message.
        start("download", tmp.getRoot() + "/missing", false);
        // The missing file is still expected to close its dialog, and then to show this message.
        assertEquals("Could not save", ShadowToast.getTextOfLatestToast());
        Uri downloads = android.provider.MediaStore.Files.getContentUri("external");
        // Zero rows here shows that the failed save inserted nothing into MediaStore.
        assertEquals(0, context.getContentResolver().query(downloads, null, null, null, null).getCount());
        start("download", new File(folder("files", "notes.txt"), "notes.txt").getPath(), false);
        // Robolectric's MediaStore adds ".bin" to the display name; the title keeps the name.
        String[] columns = {FileColumns.TITLE, FileColumns.RELATIVE_PATH, FileColumns._ID};
        try (Cursor cursor = context.getContentResolver().query(downloads, columns, null, null, null)) {
            // The first row is the only one, because the earlier failed save added nothing.
            cursor.moveToFirst();
            assertEquals("notes.txt", cursor.getString(0));
            assertEquals("Download", cursor.getString(1));
            // The row's _ID is appended to the collection URI to read back the saved bytes.
            Uri uri = Uri.withAppendedPath(downloads, cursor.getString(2));
            assertEquals("notes.txt", new String(context.getContentResolver().openInputStream(uri).readAllBytes()));
        }
    }
}
