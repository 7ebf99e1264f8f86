/*
 * Shows a currency converter with two amount fields and a rate table, all driven by a presenter,
 * and switches between content, loading and error screens. Typing in either field converts the
 * amount into the other field using the prices of the two selected currencies. Taps on the
 * currency labels, the swap icon and the table-currency button go to the presenter. Rates are
 * requested on first load, on swipe-to-refresh, on a tab title tap, from the reload button and on
 * resume when DataVersionControl asks for it. Results come back through setCurrencyRates or
 * showError, and the ContentLoaderStateMachine is told when the view is created, the tab opens and
 * the view is destroyed.
 */
package com.wellelia.main.code.fragments.currencyConverterFragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellelia.main.BuildConfig;
import com.wellelia.main.MainApp;
import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.adapters.CurrencyTableRecyclerAdapter;
import com.wellelia.main.code.fragments.currencyConverterFragment.interfaces.ICurrencyConverterAdapter;
import com.wellelia.main.code.fragments.currencyConverterFragment.interfaces.ICurrencyConverterPresenter;
import com.wellelia.main.code.fragments.currencyConverterFragment.interfaces.ICurrencyConverterView;
import com.wellelia.main.code.interfaces.IContentLoaderStateMachine;
import com.wellelia.main.code.managers.ContentLoaderStateMachine;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.SmartItemDecoration;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.objects.CurrencyConverterElement;
import com.wellelia.main.code.utils.DataVersionControl;
import com.wellelia.main.code.utils.LangUtilities;
import com.wellelia.main.code.views.StrongRecyclerView;

import java.util.List;

public class CurrencyConverterView extends BaseViewFragment<ICurrencyConverterPresenter> implements ICurrencyConverterView, IContentLoaderStateMachine, ICurrencyConverterAdapter, SwipeRefreshLayout.OnRefreshListener{

    public static final String MAIN_FRAGMENT_TAG = "CurrencyConverterFragment";
    /**
     * Built once with this fragment as its callback target, so onContentLoad is reached through
     * it; the field is final, so it survives across view re-creation.
     */
    private final ContentLoaderStateMachine loaderStateMachine = new ContentLoaderStateMachine(this);
    private View rootView;
    private TextView firstSymbols;
    private TextView secondSymbols;
    private TextView firstDescription;
    private TextView secondDescription;
    private EditText firstEdit;
    private EditText secondEdit;
    private TextView tableCurrencyTitle;
    private ViewVisibilityManager contentVisibility;
    private ViewVisibilityManager tableVisibility;
    /**
     * Last vertical offset of the scroll view, kept up to date by onScrollChanged and read by
     * onTabTitleClick to choose between scrolling to the top and refreshing.
     */
    private int scrollY;
    private TextView errorTitle;
    private CurrencyTableRecyclerAdapter tableAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private NestedScrollView scrollView;

    @Override
    public void updateConverter(){            //Build converter info
        // Returns early when the presenter has not set up its first and second currencies, because
        // every getter below reads them.
        if (activityStillExist() && getPresenter().converterIsInit()) {
            firstSymbols.setText(getPresenter().getFirst().getCurrency());
            secondSymbols.setText(getPresenter().getSecond().getCurrency());

            // An empty currency name hides the description row entirely instead of leaving a blank
            // line.
            if (getPresenter().getFirst().getCurrencyName().equals(""))
                applyVisibility(firstDescription, View.GONE);
            else {
                firstDescription.setText(getPresenter().getFirst().getCurrencyName());
                applyVisibility(firstDescription, View.VISIBLE);
            }
            if (getPresenter().getSecond().getCurrencyName().equals(""))
                applyVisibility(secondDescription, View.GONE);
            else {
                secondDescription.setText(getPresenter().getSecond().getCurrencyName());
                applyVisibility(secondDescription, View.VISIBLE);
            }

            // Recomputes the second field from the amount already in the first field, so a change
            // of currency or prices immediately refreshes the converted value.
            convertFromInput(firstEdit.getText(), false);
        }
    }

    @Override
    public void onContentLoad() {
        // Asks for rates only when the presenter holds none, so repeated loads from the state
        // machine reuse data already fetched.
        if (!getPresenter().hasData())
            getPresenter().onRequireRates();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_currency_converter, container, false);
        setHasOptionsMenu(true);

        //Init
        initViews(inflater);
        // initViews must run first, because the contentVisibility used below is created there.
        getPresenter().onViewCreated();
        if (!getPresenter().hasData())
            contentVisibility.show(1);
        loaderStateMachine.viewCreated().init();
        return rootView;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The visibility managers are dropped here, which is why onResume checks contentVisibility
        // for null.
        contentVisibility = null;
        tableVisibility = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loaderStateMachine.viewDestroyed();
    }

    @Override
    public void onFinishTableRendering() {
        if (activityStillExist())
            tableVisibility.show(0);
    }

    @Override
    public void onRefresh() {
        getPresenter().onRequireRates();
    }


    @Override
    public void onResume(){
        super.onResume();
        // Reloads only when DataVersionControl reports an update for this key and the loader
        // (index 1) is not already showing, so a load in progress is not requested twice.
        if (activityStillExist() && contentVisibility != null && DataVersionControl.getInstance().updateRequired(9) && contentVisibility.getCurrentIndex() != 1){
            contentVisibility.show(1);
            getPresenter().onRequireRates();
        }
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();
        if (loaderStateMachine != null)
            loaderStateMachine.tabOpened().init();
    }

    @Override
    public void onTabTitleClick() {
        super.onTabTitleClick();
        if (activityStillExist() && scrollView != null) {
            // First tap when scrolled down returns to the top; a tap already at the top starts a
            // refresh, unless the swipe spinner is already running.
            if (scrollY != 0)
                scrollView.scrollTo(0, 0);
            else if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(true);
                getPresenter().onRequireRates();
            }
        }
    }

    private void initViews(LayoutInflater inflater){
        // SwipeToRefresh init
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshView);
        // In night mode the swipe spinner gets a dark background color; its arrow colors are set
        // the same way in both modes.
        if (MainApp.isNightMode())
            swipeRefresh.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
        swipeRefresh.setColorSchemeResources(R.color.colorSwipeToRefresh1, R.color.colorSwipeToRefresh2,
                R.color.colorSwipeToRefresh3, R.color.colorSwipeToRefresh4);
        swipeRefresh.setOnRefreshListener(this);


        //Views init
        LinearLayout loadingBar = rootView.findViewById(R.id.loadingBar);
        LinearLayout networkErrorLayout = rootView.findViewById(R.id.network_error_layout);
        errorTitle = rootView.findViewById(R.id.error_title);
        Button reloadButton = rootView.findViewById(R.id.reload_network_button);
        // Each clickable view forwards to a private handler below, and most of those just delegate
        // to the presenter.
        reloadButton.setOnClickListener(this::onReloadClick);
        LinearLayout firstCurrencyWrapper = rootView.findViewById(R.id.firstCurrencyWrapper);
        firstCurrencyWrapper.setOnClickListener(this::onFirstCurrencyClick);
        LinearLayout secondCurrencyWrapper = rootView.findViewById(R.id.secondCurrencyWrapper);
        secondCurrencyWrapper.setOnClickListener(this::onSecondCurrencyClick);
        firstSymbols = rootView.findViewById(R.id.firstCurrencySymbols);
        secondSymbols = rootView.findViewById(R.id.secondCurrencySymbols);
        firstDescription = rootView.findViewById(R.id.firstCurrencyDescription);
        secondDescription = rootView.findViewById(R.id.secondCurrencyDescription);
        ImageView currencyChangeBtn = rootView.findViewById(R.id.currencyChangeButton);
        currencyChangeBtn.setOnClickListener(this::onSwapClick);
        // For languages listed in BuildConfig.SUPPORTED_RTL_LANGUAGES the icon is mirrored around
        // the Y axis.
        if (Helper.stringContain(LangUtilities.getLang(), BuildConfig.SUPPORTED_RTL_LANGUAGES))
            currencyChangeBtn.setRotationY(180f); //for RTL languages
        firstEdit = rootView.findViewById(R.id.firstCurrencyEdit);
        firstEdit.setOnEditorActionListener(this::onFirstEditorAction);
        firstEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The focus check stops a loop: convertFromInput writes into the other field,
                // whose watcher then fires, but that field is not focused and so it ignores the
                // change.
                if (firstEdit.isFocused())
                    convertFromInput(s, false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        secondEdit = rootView.findViewById(R.id.secondCurrencyEdit);
        secondEdit.setOnEditorActionListener(this::onSecondEditorAction);
        secondEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same focus guard as the first field, with the direction reversed so the result
                // is written into the first field.
                if (secondEdit.isFocused())
                    convertFromInput(s, true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        tableCurrencyTitle = rootView.findViewById(R.id.tableCurrencyTitle);
        LinearLayout tableCurrencyBtn = rootView.findViewById(R.id.tableCurrencyButton);
        tableCurrencyBtn.setOnClickListener(this::onTableCurrencyClick);

        //RV
        StrongRecyclerView mRV = rootView.findViewById(R.id.converterRecyclerView);
        mRV.setHasFixedSize(true);
        mRV.setVerticalScrollBarEnabled(false);

        mRV.setItemAnimator(null); //Для отключения анимации элементов RV
        mRV.setLayoutAnimation(null); //Для отключения анимации начальной отрисовки RV
        mRV.setClipToPadding(false);
        SmartItemDecoration itemDecoration = new SmartItemDecoration(null, new int[]{Helper.getDp(6f), Helper.getDp(24f)}, new SmartItemDecoration.SpacesTypeEnum[]{SmartItemDecoration.SpacesTypeEnum.TOP, SmartItemDecoration.SpacesTypeEnum.BOTTOM});
        mRV.addItemDecoration(itemDecoration);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()){
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false; //Вкл/выкл анимацию обновления данных в самом элементе
            }
        };
        mRV.setLayoutManager(layoutManager);
        // create current content adapter
        if (tableAdapter == null) tableAdapter = new CurrencyTableRecyclerAdapter(inflater, mRV, this, getDisposables());
        mRV.setAdapter(tableAdapter);

        //SV
        scrollView = rootView.findViewById(R.id.scrollView);
        // Only the vertical offset is kept; the other arguments are passed along but ignored by
        // onScrollChanged.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> CurrencyConverterView.this.onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY));


        //ViewsVisManager
        contentVisibility = new ViewVisibilityManager();
        // Indices used by show(): 0 is the content inside the swipe layout, 1 is the loading bar
        // and 2 is the network error layout.
        contentVisibility.putView(0, swipeRefresh); //content
        contentVisibility.putView(1, loadingBar); //loaderView
        contentVisibility.putView(2, networkErrorLayout);

        tableVisibility = new ViewVisibilityManager();
        tableVisibility.putView(0, null);
        tableVisibility.putView(1, rootView.findViewById(R.id.converterTableProgressView));
    }

    /**
     * Shows the loader before requesting rates, so the error layout is replaced while the request
     * runs.
     */
    private void onReloadClick(View view){
        contentVisibility.show(1);
        getPresenter().onRequireRates();
    }

    private void onFirstCurrencyClick(View view){
        // The boolean tells the presenter which side is being picked: false for the first currency
        // and true for the second, the same convention convertFromInput uses.
        getPresenter().callCurrencyPicker(false);
    }

    private void onSecondCurrencyClick(View view){
        getPresenter().callCurrencyPicker(true);
    }

    private void onSwapClick(View view){
        // Delegates to the presenter's rakirovochka; the fields are refreshed when the presenter
        // calls back into updateConverter.
        getPresenter().rakirovochka();
    }

    private boolean onFirstEditorAction(TextView textView, int i, KeyEvent keyEvent){
        // Reacts to IME_NULL, which Android sends for a hardware Enter key, as well as to Done;
        // the second field reacts only to Done.
        if (i == EditorInfo.IME_NULL || i == EditorInfo.IME_ACTION_DONE)
            Helper.setSoftwareKeyboard(false, true, getActivity());

        return false; //false - Обработку продолжит другий обработчик
    }

    private boolean onSecondEditorAction(TextView textView, int i, KeyEvent keyEvent){
        if (i == EditorInfo.IME_ACTION_DONE)
            Helper.setSoftwareKeyboard(false, true, getActivity());

        // Returning false leaves the action unconsumed, so the EditText's default editor-action
        // handling still runs.
        return false;
    }

    private void onTableCurrencyClick(View view){
        getPresenter().callTableCurrencyPicker();
    }

    private void onScrollChanged(NestedScrollView view, int x, int y, int oldX, int oldY){
        scrollY = y;
    }

// METHODS ------------------------------------------------------------------------------------------------------

    // false - from first editor, true - from second
    private void convertFromInput(CharSequence s, boolean isSecond){
        // Both the activity and the presenter's currencies must exist, since the prices are read
        // from the presenter.
        if (!activityStillExist() || !getPresenter().converterIsInit()) return;

        // A null, empty or whitespace-only input such as "  " clears the opposite field instead of
        // converting.
        if(s==null || s.toString().trim().equals("")) {
            if(!isSecond)
                secondEdit.setText("");
            else
                firstEdit.setText("");
        }
        else{
            // These starting values are always replaced in one of the two branches below; each
            // branch sets the source price, the target price and the field that receives the
            // result.
            float price1 = 0;
            float price2 = 1;
            EditText outputEdit = null;
            if(!isSecond){
                price1 = getPresenter().getFirst().getPrice();
                price2 = getPresenter().getSecond().getPrice();
                outputEdit = secondEdit;
            }
            else{
                price1 = getPresenter().getSecond().getPrice();
                price2 = getPresenter().getFirst().getPrice();
                outputEdit = firstEdit;
            }
            // Example: with isSecond false and text "10", Helper.recalculateCurrencyValue receives
            // "10" with the first price and then the second price, and its result goes into
            // secondEdit.
            outputEdit.setText(Helper.recalculateCurrencyValue(s, price1, price2));
        }
    }

    //Adapters impl.

    @Override
    public void setCurrencyRates(List<CurrencyConverterElement> rates){
        // If the presenter's currencies are not set up yet, the rates are not shown and the
        // current screen stays as it is.
        if (activityStillExist() && getPresenter().converterIsInit()) {
            // Ends the pull-to-refresh or title-tap spinner now that the data has arrived.
            if (swipeRefresh != null && swipeRefresh.isRefreshing())
                swipeRefresh.setRefreshing(false);

            updateConverter();

            tableCurrencyTitle.setText(getPresenter().getTableCurrency().getCurrency());
            tableCurrencyTitle.setText(getPresenter().getTableCurrency().getCurrency());
            // The compare currency is set on the adapter before the items are added, so the new
            // rows are built against the currency that is currently selected.
            tableAdapter.setCompareCurrency(getPresenter().getTableCurrency());
            tableAdapter.addItems(rates);
            contentVisibility.show(0);
        }
    }

    @Override
    public void showError(int errorMessageId) {
        // Stops any running refresh spinner before switching to the error layout at index 2 with
        // the given string resource.
        if (swipeRefresh != null && swipeRefresh.isRefreshing())
            swipeRefresh.setRefreshing(false);
        errorTitle.setText(errorMessageId);
        contentVisibility.show(2);
    }

}
