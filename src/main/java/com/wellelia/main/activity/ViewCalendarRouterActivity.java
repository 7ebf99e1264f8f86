/*
 * Opens one calendar event. It reads the event id from the intent, sets up a toolbar with no title
 * and an Up arrow, and wires a CalendarInfoView fragment to a new presenter and interactor. The
 * presenter holds the view, the interactor and the id, and the interactor reports back to the
 * presenter. The fragment is added to contentWrapperView only when the fragment manager does not
 * already hold it.
 */
package com.wellelia.main.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.wellelia.main.R;
import com.wellelia.main.code.base.BaseActivity;
import com.wellelia.main.code.fragments.calendarInfoFragment.CalendarInfoInteractor;
import com.wellelia.main.code.fragments.calendarInfoFragment.CalendarInfoPresenter;
import com.wellelia.main.code.fragments.calendarInfoFragment.CalendarInfoView;

/**
 * Shows one calendar event chosen by the "id" extra.
 */
public class ViewCalendarRouterActivity extends BaseActivity {
    private String id;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_calendar);

        // The id is read before the fragment is wired because the presenter copies it during
        // setup.
        readIdFromIntent();
        setupCalendarToolbar();
        showCalendarInfoFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen, and the item is still passed to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void readIdFromIntent(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("id")) {
            id = bundle.getString("id");
        }else{
            // finish() does not stop onCreate, so the presenter still receives a null id.
            finish();
        }
    }
    private void showCalendarInfoFragment(){
        // After a configuration change the fragment manager restores the old fragment under this
        // tag. Reusing it avoids a second copy on screen.
        CalendarInfoView calendarInfoView = (CalendarInfoView) getSupportFragmentManager().findFragmentByTag(CalendarInfoView.MAIN_FRAGMENT_TAG);
        if(calendarInfoView == null){
            calendarInfoView = new CalendarInfoView();
        }
        // The presenter is rebuilt on every create, including for a restored fragment.
        CalendarInfoPresenter presenter = new CalendarInfoPresenter();
        CalendarInfoInteractor interactor = new CalendarInfoInteractor();

        presenter.setView( calendarInfoView );
        presenter.setInteractor( interactor );
        presenter.setId( id );
        interactor.setOutput(presenter);
        calendarInfoView.setPresenter(presenter);

        // A restored fragment is already added, so only a newly built one is committed.
        if(!calendarInfoView.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.contentWrapperView, calendarInfoView, CalendarInfoView.MAIN_FRAGMENT_TAG).commit();
        }
    }
    private void setupCalendarToolbar(){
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
