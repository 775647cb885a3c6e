/*
 * Exports a package's APKs as a background task. onPreExecute shows a progress dialog that can't
 * be cancelled and creates the export directory if it is missing. doInBackground copies the APKs
 * into that directory, and onPostExecute dismisses the dialog. The dialog is kept in a field so
 * the last step can close what the first step opened.
 */
package app.export;

import android.app.ProgressDialog;
import android.content.Context;

import com.gb.lite.version.R;

import app.core.AppUtils;
import app.core.BackgroundTask;
import app.util.FileUtils;

import java.io.File;

/**
 * Copies an installed package's APKs into the export directory. A package with split APKs becomes
 * a folder named after packageName; otherwise it becomes a single file.
 */
public class AppExportTask extends BackgroundTask {

    public ProgressDialog progressDialog;
    public final Context context;
    public final String packageName;

    public AppExportTask(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public void doInBackground() {

        // Split packages are exported as a folder of APKs, single ones as one APK file
        if (FileUtils.hasSplitApks(AppUtils.getApkPath(packageName, context))) {
            File exportFolder = new File(FileUtils.getExportDir(context), packageName);
            // An existing folder is emptied first, so APKs from an earlier export don't remain
            // beside the new ones.
            if (exportFolder.exists()) {
                AppUtils.clearDirectory(exportFolder);
            } else {
                exportFolder.mkdirs();
            }

            for (String apkPath : FileUtils.listFilePaths(AppUtils.getApkPath(packageName, context))) {
                // Only paths ending in .apk are copied, and each copy keeps its source file name.
                if (apkPath.endsWith(".apk")) {
                    File dst = new File(exportFolder, new File(apkPath).getName());
                    AppUtils.copyFile(new File(apkPath), dst);
                }
            }
        } else {
            // A single-APK package is written straight into the export directory as packageName
            // plus .apk.
            AppUtils.copyFile(new File(AppUtils.getApkPath(packageName, context)), new File(FileUtils.getExportDir(context), packageName + ".apk"));
        }
    }

    @Override
    public void onPostExecute() {
        try {
            // Dismissing a dialog whose window is no longer attached throws
            // IllegalArgumentException, so that case is ignored.
            progressDialog.dismiss();
        } catch (IllegalArgumentException ignored) {
        }


    }

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.exporting, AppUtils.getAppLabel(packageName, context)));
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (!FileUtils.getExportDir(context).exists()) {
            FileUtils.getExportDir(context).mkdirs();
        }

    }
}
