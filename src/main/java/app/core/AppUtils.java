/*
 * Static helpers that look up an installed package through the PackageManager, and that copy or
 * delete files for the export flow. getApkPath and getAppLabel both go through getAppInfo. An
 * unknown package name therefore reaches callers as an unchecked IllegalArgumentException, not as
 * NameNotFoundException.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AppUtils {

    static ApplicationInfo getAppInfo(String packageName, Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Wrapping the checked exception keeps it out of every caller's signature while
            // keeping the original as the cause.
            throw new IllegalArgumentException(e);
        }
    }

    public static String getApkPath(String packageName, Context context) {
        return getAppInfo(packageName, context).sourceDir;
    }

    public static String getAppLabel(String packageName, Context context) {
        return context.getPackageManager().getApplicationLabel(getAppInfo(packageName, context)).toString();
    }

    /**
     * dir must exist, because listFiles gives null for a missing folder and the loop would then
     * throw. Only direct children are deleted, and a subfolder that still holds files stays, since
     * File.delete does not remove a non-empty folder.
     */
    public static void clearDirectory(File dir) {
        for (File file : dir.listFiles()) {
            file.delete();
        }
    }

    // A failed copy ends without notice.
    public static void copyFile(File src, File dst) {
        try {
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ignored) {
        }
    }

    // Closes both streams.
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // try-with-resources on the two existing variables closes out first and then in, even when
        // a read or write throws.
        try (in; out) {
            byte[] buffer = new byte[8192];
            // The loop stops when read returns -1 at end of stream, and each pass writes only the
            // n bytes actually read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
