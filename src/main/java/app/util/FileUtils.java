/*
 * Path and archive helpers for the export flow. Two fixed folders sit under the app's external
 * files directory. A split install is detected by counting the .apk files beside the base APK. A
 * folder's files are zipped flat into one bundle.
 */
package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    // Both folders lie in the app's own external storage, which needs no permission.
    public static File getExportDir(Context context) {
        return new File(context.getExternalFilesDir(null), "export");
    }

    public static String getBundleDirPath(Context context) {
        return new File(context.getExternalFilesDir(null), "bundles").getPath();
    }

    // apkPath's folder is the package directory.
    public static boolean hasSplitApks(String apkPath) {
        // Example: a folder holding base.apk, split_config.apk and notes.txt has two .apk names,
        // so this gives true; base.apk alone gives false.
        return listFilePaths(apkPath).stream().filter(path -> path.endsWith(".apk")).count() > 1;
    }

    public static ArrayList<String> listFilePaths(String apkPath) {
        ArrayList<String> paths = new ArrayList<>();
        // Every entry in the APK's folder is listed, including non-APK files and subfolders, so
        // callers filter what they need.
        for (File file : new File(apkPath).getParentFile().listFiles()) {
            paths.add(file.getPath());
        }
        return paths;
    }

    // Zips each file directly inside source under its own name; a plain file is the one entry.
    public static void createBundle(File source, File bundle) {
        // Only one level is read: subfolders are dropped at the isFile check and never walked.
        File[] files = source.isDirectory() ? source.listFiles() : new File[]{source};
        // FileOutputStream overwrites an existing bundle, and the bundle's parent folder must
        // already exist. An IOException anywhere ends the zipping without notice.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bundle))) {
            for (File file : files) {
                if (file.isFile()) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    // Files.copy leaves the zip stream open, and the next putNextEntry closes the
                    // current entry before starting another.
                    Files.copy(file.toPath(), zip);
                }
            }
        } catch (IOException ignored) {
        }
    }
}
