/*
 * Subclasses fill in three hooks that take and return nothing, so a result found in doInBackground
 * has to be kept in a field for onPostExecute.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

// onPreExecute runs on the calling thread, doInBackground on a new one, onPostExecute on the main one.
public abstract class BackgroundTask {

    public abstract void onPreExecute();

    public abstract void doInBackground();

    public abstract void onPostExecute();

    public void execute() {
        onPreExecute();
        new Thread(() -> {
            doInBackground();
            // Posting to the main looper makes onPostExecute run on the UI thread, after
            // doInBackground has returned.
            new Handler(Looper.getMainLooper()).post(this::onPostExecute);
        }).start();
    }
}
