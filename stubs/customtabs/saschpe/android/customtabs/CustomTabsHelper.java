// Small replacement for CustomTabsHelper of the saschpe android-customtabs library, which no
// registry here serves. Only the members Helper.openChromeIntent uses.
package saschpe.android.customtabs;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import java.util.List;

/**
 * Uses the first browser that offers the custom tabs service, where the library prefers the
 * default browser or a Chrome build.
 */
public class CustomTabsHelper {

    /**
     * Asks the browser to bind KeepAliveService while the tab shows, so the app is kept alive.
     */
    public static void addKeepAliveExtra(Context context, Intent intent) {
        Intent keepAliveIntent = new Intent().setClassName(context.getPackageName(), KeepAliveService.class.getName());
        intent.putExtra("android.support.customtabs.extra.KEEP_ALIVE", keepAliveIntent);
    }

    /**
     * Opens the uri in a custom tab of the first browser offering the custom tabs service, or
     * hands it to the fallback when none does.
     */
    public static void openCustomTab(Context context, CustomTabsIntent customTabsIntent, Uri uri, WebViewFallback fallback) {
        List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION), 0);
        if (services.isEmpty()) {
            // A null fallback throws here, while the library skips a null fallback.
            fallback.openUri(context, uri);
            return;
        }
        customTabsIntent.intent.setPackage(services.get(0).serviceInfo.packageName);
        customTabsIntent.launchUrl(context, uri);
    }

    /**
     * Nothing to do but exist while bound.
     */
    public static class KeepAliveService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return new Binder();
        }
    }
}
