// Stand-in for androidx.core's FileProvider, which no registry reachable here serves: it only
// builds a file's content URI and serves no content.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        // The real FileProvider maps the path through the roots in its XML configuration and
        // throws for a file outside them; this stub appends the raw path unchecked.
        return Uri.parse("content://" + authority + file.getPath());
    }
}
