/*
 * Shows one interest-rate entry whose fields arrive as string extras, with its history as a JSON
 * array. readInterestFromIntent builds an InterestListElement from the extras, parses the history
 * and sorts it newest first; any missing key or parse error finishes the activity.
 * showInterestInfoFragment then wires a presenter and an interactor around InterestInfoView, hands
 * them the element and shows the fragment under the tag "InterestInfoFragment". The up arrow
 * closes the activity, and onDestroy removes the tagged fragment.
 */
package com.wellelia.main.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.base.BaseActivity;
import com.wellelia.main.code.fragments.interestInfoFragment.InterestInfoInteractor;
import com.wellelia.main.code.fragments.interestInfoFragment.InterestInfoPresenter;
import com.wellelia.main.code.fragments.interestInfoFragment.InterestInfoView;
import com.wellelia.main.code.fragments.interestInfoFragment.interfaces.IInterestInfoOutput;
import com.wellelia.main.code.objects.InterestHistoryElement;
import com.wellelia.main.code.objects.InterestListElement;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;

public class ViewInterestRouterActivity extends BaseActivity {
    /**
     * Stays null when the extras are incomplete.
     */
    private InterestListElement interestElement;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_calendar);

        readInterestFromIntent();
        setupInterestToolbar();
        showInterestInfoFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("InterestInfoFragment");
        if(fragment != null){
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    private void readInterestFromIntent(){
        Bundle bundle = getIntent().getExtras();

        final String kId = "id";
        final String kCountryCode = "countryCode";
        final String kBank = "bank";
        final String kRate = "rate";
        final String kModificationDate = "modificationDate";
        final String kHistory = "history";

        // All six keys must be present; if one is missing the activity finishes.
        if ( bundle != null
                && hasAllKeys(bundle, new String[]{
                        kId,
                        kCountryCode,
                        kBank,
                        kRate,
                        kModificationDate,
                        kHistory}) ) {
            interestElement = new InterestListElement(
                    bundle.getString(kId),
                    bundle.getString(kCountryCode),
                    bundle.getString(kBank),
                    bundle.getString(kRate),
                    bundle.getString(kModificationDate));

            try{
                Gson gson = new Gson();
                // The TypeToken supplies the generic list type so that Gson builds
                // InterestHistoryElement objects.
                interestElement.history = gson.fromJson(bundle.getString(kHistory), new TypeToken<ArrayList<InterestHistoryElement>>() {}.getType());
                // A null or empty history is left as parsed.
                if(interestElement.history != null && interestElement.history.size() > 0){
                    // newest entries first
                    Collections.sort(interestElement.history, (v1,v2) -> v2.getDate().compareTo(v1.getDate()));
                }
            }catch ( Exception ex ) {
                // Malformed history JSON, or a failure while sorting, closes the activity.
                finish();
            }

        }else{
            finish();
        }
    }
    /**
     * Checks every key without stopping early; an empty key array returns true.
     */
    private boolean hasAllKeys(Bundle bundle, String[] keys){
        boolean result = true;
        for (String key : keys) {
            if (!bundle.containsKey(key)) {
                result = false;
            }
        }
        return result;
    }
    private void showInterestInfoFragment(){
        InterestInfoView interestInfoView = (InterestInfoView) getSupportFragmentManager().findFragmentByTag("InterestInfoFragment");
        if(interestInfoView == null){
            interestInfoView = new InterestInfoView();
        }
        // A new presenter and interactor are built on every call, including for a fragment reused
        // from the tag lookup.
        InterestInfoPresenter presenter = new InterestInfoPresenter();
        InterestInfoInteractor interactor = new InterestInfoInteractor();

        presenter.setView( interestInfoView );
        presenter.setInteractor( interactor );
        presenter.setData( interestElement );
        interactor.setOutput(presenter);
        interestInfoView.setPresenter(presenter);

        // Replace keeps a single info fragment in the container under the fixed tag that onDestroy
        // looks up.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentWrapperView, interestInfoView, "InterestInfoFragment").commit();
    }
    private void setupInterestToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
            initSingleActivityBackIcon(R.id.toolbar);
        }
    }
}
