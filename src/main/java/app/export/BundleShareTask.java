/*
 * Builds a .xapk bundle from sourcePath in the bundle directory and, unless save is set, offers it
 * through a share chooser. onPreExecute shows the progress dialog, creates the bundle directory
 * and sets bundleFile. doInBackground and onPostExecute both rely on bundleFile, so onPreExecute
 * has to run before them. doInBackground deletes any older file with that name before
 * FileUtils.createBundle writes the new one.
 */
package app.export;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.gb.lite.version.R;

import app.core.BackgroundTask;
import app.util.FileUtils;

import java.io.File;

public class BundleShareTask extends BackgroundTask {

    public File bundleFile;
    public ProgressDialog progressDialog;
    public final Context context;
    public final boolean save;
    public final String sourcePath;

    public BundleShareTask(Context context, boolean save, String sourcePath) {
        this.context = context;
        this.save = save;
        this.sourcePath = sourcePath;
    }

    @Override
    public void doInBackground() {
        if (bundleFile.exists()) {
            bundleFile.delete();
        }
        FileUtils.createBundle(new File(sourcePath), bundleFile);
    }

    @Override
    public void onPostExecute() {
        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException ignored) {
        }

        // When not only saving, offer the bundle to other apps
        if (!save) {
            // getUriForFile throws unless this authority matches a provider that the app declares.
            // The read-grant flag lets the receiving app open the content URI.
            Uri uri = FileProvider.getUriForFile(context, "com.gb.lite.version.provider", bundleFile);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/zip");
            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_summary, "2.1.1.1"));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_with)));
        }
    }

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(save ? R.string.saving : R.string.preparing_bundle));
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (!new File(FileUtils.getBundleDirPath(context)).exists()) {
            new File(FileUtils.getBundleDirPath(context)).mkdirs();
        }

        // The bundle is named after the last part of sourcePath; for example, a source folder
        // named foo gives foo.xapk.
        bundleFile = new File(FileUtils.getBundleDirPath(context), new File(sourcePath).getName() + ".xapk");
    }
}
