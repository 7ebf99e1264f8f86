/*
 * Shows a version-check screen with its close button hidden, whose download button opens the
 * launching intent's "url" extra through ACTION_VIEW; onCreate stores the extra before initViews
 * wires the button.
 */
package com.wellelia.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.wellelia.main.R;

import com.wellelia.main.code.base.BaseActivity;

public class VersionCheckActivity extends BaseActivity {

    /**
     * Stays null when the intent has no "url" extra, and then the download button does nothing.
     */
    private String url = null;

    private void initViews() {
        findViewById(R.id.closeButton).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.messageView)).setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        findViewById(R.id.downloadButton).setOnClickListener(this::openDownloadUrl);
    }

    private void openDownloadUrl (View v){
        if (url != null){
            // A failure here, such as no app handling the intent, is printed and swallowed, so the
            // screen stays open.
            try {
                Intent openIntent = new Intent(Intent.ACTION_VIEW);
                openIntent.setData(Uri.parse(url));
                startActivity(openIntent);

            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_check);

        if (getIntent().hasExtra("url")){
            url = getIntent().getStringExtra("url");
        }

        // Must follow setContentView, because it looks up views in that layout.
        initViews();
    }

    @Override
    public void onBackPressed() {
        // Back is routed to the base activity's own handling instead of the default
        twoStepsExitEvent();
    }
}
