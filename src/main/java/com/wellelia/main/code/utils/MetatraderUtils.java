/*
 * Builds a tappable button that opens a chart for a six-character symbol in an installed external
 * trading app, and performs that launch. getMTButtonView only builds the view, and
 * getPreparedMTButtonView attaches a click handler that calls onMTButtonClick. That handler reads
 * the saved server preference. When the preference is empty it starts SettingsActivity for a
 * result under the caller's request code; otherwise initMetaTraderApp builds a chart URI and fires
 * a VIEW intent. The installed-app checks run again at click time, so an app removed after the
 * button was built makes the click do nothing.
 */
package com.wellelia.main.code.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;

import com.wellelia.main.R;
import com.wellelia.main.activity.SettingsActivity;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.views.MediumTextView;

public class MetatraderUtils {
    public static FrameLayout getMTButtonView (Context context, String symbol) {
        // Only six-character symbols such as "EURUSD" get a button. Any other length returns null,
        // and the symbol must not be null.
        if (symbol.length() != 6)
            return null;

        boolean mt4_installed = Helper.isPackageInstalled("net.metaquotes.metatrader4");
        boolean mt5_installed = Helper.isPackageInstalled("net.metaquotes.metatrader5");

        // Callers must handle a null result when neither the version-4 nor the version-5 package
        // is installed.
        if (!mt4_installed && !mt5_installed)
            return null;

        FrameLayout mt_btn_layout = new FrameLayout(context);
        mt_btn_layout.setId(Helper.generateViewId());

        mt_btn_layout.setBackgroundResource(R.drawable.action_button);

        MediumTextView textView = new MediumTextView(context);
        textView.setId(Helper.generateViewId());
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setLayoutParams(LPBuilder.getFrameLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER, 0, 0, 0, 0));
        textView.setAllCaps(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        // The text view wraps its content, so these 16 dp above and below set the button's height.
        final int vert_padding = Helper.getDp(16);
        textView.setPadding(0, vert_padding, 0, vert_padding);
        textView.setTextColor(Color.WHITE);

        // When both packages are installed, the label names version 5.
        if (mt5_installed)
            //noinspection ConstantConditions
            textView.setText (context.getResources().getString(R.string.view_in_metatrader5));
        else
            //noinspection ConstantConditions
            textView.setText (context.getResources().getString(R.string.view_in_metatrader4));

        mt_btn_layout.addView(textView);
        return mt_btn_layout;

    }

    /**
     * Returns null in the same cases as getMTButtonView, and then no listener is attached.
     */
    public static FrameLayout getPreparedMTButtonView (final ComponentActivity ctx, final String symbol, final int reqCode) {
        FrameLayout mt_btn_layout = getMTButtonView(ctx, symbol);

        if (mt_btn_layout != null) {
            mt_btn_layout.setOnClickListener((view) ->
                   onMTButtonClick(ctx, symbol, reqCode));
        }

        return mt_btn_layout;
    }

    // otvara MetaTrader App s konkretnym trh. symbolom
    public static void initMetaTraderApp (ComponentActivity ctx, String currSymbol, String server_srch) {
        // Any null argument makes the call a silent no-op.
        if (ctx == null || currSymbol == null || server_srch == null) return;


        String appId = null;

        // Version 4 is checked first, so when both apps are installed the URI uses the
        // "metatrader4" scheme.
        if (Helper.isPackageInstalled("net.metaquotes.metatrader4"))
            appId = "metatrader4";
        else if (Helper.isPackageInstalled("net.metaquotes.metatrader5"))
            appId = "metatrader5";

        if (appId == null) return;

        String uri = appId + "://chart/" + currSymbol + "/?server=" + server_srch;

        Helper.debugLog ("$$ Open MetaTrader link: " + uri);

        try {
            Intent i = new Intent("android.intent.action.VIEW");

            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setData(Uri.parse(uri));
            // The no-animation flag and the zero transition below both suppress the switch
            // animation.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            ctx.startActivity(i);
            ctx.overridePendingTransition(0, 0);
        }
        catch (Exception ex) {
            // Launch failures, such as no app handling the URI, are logged and not rethrown.
            FileLogManager.e(ex);
        }
    }

    public static void onMTButtonClick(ComponentActivity ctx, String symbol, int wished_req) {

        // The length and install checks are repeated because this public method can be called
        // directly, not only through the prepared button.
        if (symbol.length() != 6)
            return;

        boolean metatrader4_installed = Helper.isPackageInstalled("net.metaquotes.metatrader4");
        boolean metatrader5_installed = Helper.isPackageInstalled("net.metaquotes.metatrader5");

        if (!(metatrader4_installed || metatrader5_installed))
            return;

        // The empty default means an unset preference and a stored empty string are handled the
        // same way, by asking for a server.
        String server = BasePreferencesManager.getString("METATRADER_SERVER", "");
        if (server.equals("")) {
            Intent intent = new Intent(ctx, SettingsActivity.class);
            intent.putExtra("target", 10);
            intent.putExtra("auto_pick_single_server", true);
            // The result arrives in the caller's onActivityResult under wished_req, and this
            // method does not retry the launch itself.
            ctx.startActivityForResult(intent, wished_req);
        } else {
            initMetaTraderApp(
                    ctx,
                    symbol,
                    server
            );
        }
    }
}
