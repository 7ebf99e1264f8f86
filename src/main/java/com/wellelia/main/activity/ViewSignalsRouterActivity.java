/*
 * Lists the signals of one currency pair. The pair becomes the toolbar title, and Gson parses the
 * timeframes JSON into a map of SignalsElement, which SignalsInfoRecyclerAdapter shows in a grid.
 * The extras must be read first, because both the toolbar and the adapter use the fields that step
 * sets.
 */
package com.wellelia.main.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.R;
import com.wellelia.main.code.adapters.SignalsInfoRecyclerAdapter;
import com.wellelia.main.code.base.BaseActivity;
import com.wellelia.main.code.objects.SignalsElement;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Shows the signals of one pair: the pair as the title and one column per timeframe, read from the
 * "pair" extra and the "timeFrames" JSON extra.
 */
public class ViewSignalsRouterActivity extends BaseActivity {
    private String pair;
    private HashMap<String, SignalsElement> timeFrames;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_signals);

        readSignalsFromIntent();
        setupSignalsToolbar();
        showSignals();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void readSignalsFromIntent(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("pair") && bundle.containsKey("timeFrames")) {
            pair = bundle.getString("pair");
            try{
                // Malformed JSON throws here and leaves timeFrames null. The TypeToken carries the
                // generic map type that Gson needs to build HashMap<String, SignalsElement>.
                timeFrames = new Gson().fromJson(bundle.getString("timeFrames"), new TypeToken<HashMap<String, SignalsElement>>() {}.getType());
            }catch ( Exception ex ) {
                finish();
            }
        }else{
            // The adapter takes a null map as no rows.
            finish();
        }
    }
    private void showSignals(){
        SignalsInfoRecyclerAdapter adapter = new SignalsInfoRecyclerAdapter(timeFrames);
        RecyclerView recyclerView = findViewById(R.id.signalsRecyclerView);
        // One equal column per timeframe across the screen width.
        recyclerView.setLayoutManager(new GridLayoutManager(this, Math.max(1, adapter.getItemCount())));
        recyclerView.setAdapter(adapter);
    }
    private void setupSignalsToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // pair is null when the extras were missing.
            getSupportActionBar().setTitle(pair);
            initSingleActivityBackIcon(R.id.toolbar);
        }
    }
}
