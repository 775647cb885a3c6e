/*
 * Copies a file into the shared Downloads collection through MediaStore, keeping its name and
 * typing it as generic binary data. onPreExecute shows a saving dialog that can't be cancelled,
 * and doInBackground inserts the entry and copies the bytes. onPostExecute then closes the dialog
 * and shows a toast if error was set. The IOException is stored in a field so the failure passes
 * from the copy step to the step that reports it.
 */
package app.export;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.gb.lite.version.R;

import app.core.AppUtils;
import app.core.BackgroundTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SaveToDownloadsTask extends BackgroundTask {

    public ProgressDialog progressDialog;
    public final Context context;
    public final File file;
    public IOException error;

    public SaveToDownloadsTask(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    @Override
    public void doInBackground() {
        // Try-with-resources closes the input stream even when the copy fails.
        try (FileInputStream inputStream = new FileInputStream(file)) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, "application/octet-stream");
            // RELATIVE_PATH is a MediaStore column from API 29 onward.
            values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
            // onPostExecute reports an IOException.
            Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
            AppUtils.copyStream(inputStream, context.getContentResolver().openOutputStream(uri));
        } catch (IOException e) {
            error = e;
        }
    }

    @Override
    public void onPostExecute() {
        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException ignored) {
        }
        // Only a failure is reported; a successful save just closes the dialog.
        if (error != null) {
            Toast.makeText(context, R.string.save_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPreExecute() {

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.saving));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
