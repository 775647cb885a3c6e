/*
 * Picks one of three background tasks from the launch intent's extras. A "bundle" path is zipped
 * and then shared or saved, depending on "save". A "download" path is copied to Downloads. With
 * neither, the APK of the "package" extra is exported, or this app's own APK when that extra is
 * absent.
 */
package app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.export.AppExportTask;
import app.export.BundleShareTask;
import app.export.SaveToDownloadsTask;

import java.io.File;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String bundle = intent.getStringExtra("bundle");
        String download = intent.getStringExtra("download");
        String packageName = intent.getStringExtra("package");
        // The extras are checked in a fixed order, so a "bundle" extra wins over "download", and
        // "package" is read only when both are missing.
        if (bundle != null) {
            new BundleShareTask(this, intent.getBooleanExtra("save", false), bundle).execute();
        } else if (download != null) {
            new SaveToDownloadsTask(this, new File(download)).execute();
        } else {
            new AppExportTask(this, packageName != null ? packageName : getPackageName()).execute();
        }
    }
}
