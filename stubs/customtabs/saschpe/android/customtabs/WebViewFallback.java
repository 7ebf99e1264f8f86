// Small replacement for WebViewFallback of the saschpe android-customtabs library, which no
// registry here serves. Instead of an in-app web view it hands the uri to whatever app views it.
package saschpe.android.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WebViewFallback {

    public void openUri(Context context, Uri uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
