/*
 * Drives the currency converter screen. It requests rates through the interactor, keeps the
 * received list and three selected entries (the two converter sides and a table base), and pushes
 * them to the view. Selections are restored from preferences and written back when they fall back
 * to a default or the user picks a new one. Rate callbacks from the interactor post view work
 * through runUiThreadTask, while onViewCreated reuses a list kept from an earlier load instead of
 * requesting again.
 */
package com.wellelia.main.code.fragments.currencyConverterFragment;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.currencyConverterFragment.interfaces.ICurrencyConverterInteractor;
import com.wellelia.main.code.fragments.currencyConverterFragment.interfaces.ICurrencyConverterOutput;
import com.wellelia.main.code.fragments.currencyConverterFragment.interfaces.ICurrencyConverterPresenter;
import com.wellelia.main.code.fragments.currencyConverterFragment.interfaces.ICurrencyConverterRouter;
import com.wellelia.main.code.fragments.currencyConverterFragment.interfaces.ICurrencyConverterView;
import com.wellelia.main.code.managers.AlertsManager;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.objects.CurrencyConverterElement;

import java.util.Arrays;
import java.util.List;

public class CurrencyConverterPresenter
        extends BasePresenter<ICurrencyConverterView, ICurrencyConverterRouter, ICurrencyConverterInteractor>
        implements ICurrencyConverterPresenter, ICurrencyConverterOutput {
    /**
     * The last list received from the interactor, already filtered; null until the first
     * successful load.
     */
    private List<CurrencyConverterElement> currencyRates;
    private CurrencyConverterElement firstCurrency;
    private CurrencyConverterElement secondCurrency;
    private CurrencyConverterElement tableCurrency;

    /**
     * Resolves the three selections against currencyRates and saves a preference back when its
     * stored code is missing from the list. Example: rates [USD, GBP] with nothing stored give
     * first EUR, which is absent, so first becomes USD and is saved; second and table default to
     * USD, which is present, so they are kept.
     */
    private void selectDefaultCurrencies() {
        if (currencyRates == null || currencyRates.size() == 0)
            return;
        // A single rate fills all three slots with the same entry, because currencies[1] would not
        // exist here.
        if (currencyRates.size() == 1) {
            firstCurrency = currencyRates.get(0);
            secondCurrency = currencyRates.get(0);
            tableCurrency = currencyRates.get(0);
        } else {
            String[] currencies = new String[currencyRates.size()];
            for (int i = 0; i < currencyRates.size(); i++)
                currencies[i] = currencyRates.get(i).getCurrency();
            String first = BasePreferencesManager.getString("FIRST_CONVERTER_CURRENCY", "EUR");
            String second = BasePreferencesManager.getString("SECOND_CONVERTER_CURRENCY", "USD");
            String table = BasePreferencesManager.getString("TABLE_CONVERTER_CURRENCY", "USD");
            if (!Arrays.asList(currencies).contains(first)) {
                first = currencies[0];
                BasePreferencesManager.setString("FIRST_CONVERTER_CURRENCY", first);
            }
            if (!Arrays.asList(currencies).contains(second)) {
                // In this branch the list has at least two entries, so currencies[1] exists; a
                // stored code of one character or fewer falls back to the first entry instead.
                second = second.length() > 1 ? currencies[1] : currencies[0];
                BasePreferencesManager.setString("SECOND_CONVERTER_CURRENCY", second);
            }
            if (!Arrays.asList(currencies).contains(table)) {
                table = table.length() > 1 ? currencies[1] : currencies[0];
                BasePreferencesManager.setString("TABLE_CONVERTER_CURRENCY", table);
            }
            // Each fallback above yields a code that is in the list, so this loop matches all
            // three; if codes repeat, the last match wins.
            for (CurrencyConverterElement cc : currencyRates) {
                if (cc.getCurrency().equals(first))
                    firstCurrency = cc;
                if (cc.getCurrency().equals(second))
                    secondCurrency = cc;
                if (cc.getCurrency().equals(table))
                    tableCurrency = cc;
            }
            // The fields are not cleared before the loop, so these checks only fill slots that are
            // still null.
            if (firstCurrency == null)
                firstCurrency = currencyRates.get(0);
            if (secondCurrency == null)
                secondCurrency = currencyRates.get(1);
            if (tableCurrency == null)
                tableCurrency = currencyRates.get(1);
        }
    }

    /**
     * Stores a picked converter side and persists it under the matching key; only the converter is
     * redrawn, and the rate list is left as it is.
     */
    private void setConverterCurrency(boolean second, CurrencyConverterElement cc) {
        if (!second) {
            firstCurrency = cc;
            BasePreferencesManager.setString("FIRST_CONVERTER_CURRENCY", cc.getCurrency());
        } else {
            secondCurrency = cc;
            BasePreferencesManager.setString("SECOND_CONVERTER_CURRENCY", cc.getCurrency());
        }
        getView().updateConverter();
    }

    /**
     * Re-sends the whole list to the view, unlike setConverterCurrency, which only redraws the
     * converter.
     */
    private void setTableCurrency(CurrencyConverterElement cc) {
        tableCurrency = cc;
        BasePreferencesManager.setString("TABLE_CONVERTER_CURRENCY", cc.getCurrency());
        getView().setCurrencyRates(currencyRates);
    }

    private void showRatesError(int resId) {
        getView().showError(resId);
    }

    private void showUnknownError() {
        getView().showError(R.string.vote_condition_unknown);
    }

    private void showCurrencyRates(List rates) {
        getView().setCurrencyRates(rates);
    }

    @Override
    public void callCurrencyPicker(boolean second) {
        // Does nothing without an activity or before rates exist, since the dialog lists
        // currencyRates and marks the current selection; the picked entry goes through
        // setConverterCurrency.
        if (!activityExist() || currencyRates == null || currencyRates.size() == 0)
            return;
        String selected = (second ? getSecond() : getFirst()).getCurrency();
        showDialog(AlertsManager.createCurrencyPickerDialog(getActivity(), getActivity().getString(R.string.currency), selected, currencyRates, cc -> setConverterCurrency(second, cc), getDisposables()));
    }

    @Override
    public void callTableCurrencyPicker() {
        if (!activityExist() || currencyRates == null || currencyRates.size() == 0)
            return;
        showDialog(AlertsManager.createCurrencyPickerDialog(getActivity(), getActivity().getString(R.string.currency), getTableCurrency().getCurrency(), currencyRates, cc -> setTableCurrency(cc), getDisposables()));
    }

    /**
     * The table currency is not checked here; it is set in the same pass as the other two.
     */
    @Override
    public boolean converterIsInit() {
        return firstCurrency != null && secondCurrency != null;
    }

    @Override
    public CurrencyConverterElement getFirst() {
        return firstCurrency;
    }

    @Override
    public CurrencyConverterElement getSecond() {
        return secondCurrency;
    }

    @Override
    public CurrencyConverterElement getTableCurrency() {
        return tableCurrency;
    }

    @Override
    public boolean hasData() {
        return currencyRates != null && currencyRates.size() != 0;
    }

    @Override
    public void onCurrencyRatesFail(int resId) {
        runUiThreadTask(() -> showRatesError(resId));
    }

    /**
     * Runs on the interactor's callback thread, so only fields are set here and view calls are
     * posted. An empty list on a first load leaves the selections unset, so converterIsInit fails
     * and an unknown error is shown.
     */
    @Override
    public void onCurrencyRatesReceived(List<CurrencyConverterElement> rates) {
        currencyRates = rates;
        selectDefaultCurrencies();
        if (!converterIsInit()) {
            runUiThreadTask(this::showUnknownError);
            return;
        }
        runUiThreadTask(() -> showCurrencyRates(rates));
    }

    @Override
    public void onRequireRates() {
        getInteractor().getCurrencyRates();
    }

    @Override
    public void onViewCreated() {
        // Without a kept list nothing is shown; loading starts only through onRequireRates.
        if (!hasData())
            return;
        selectDefaultCurrencies();
        if (!converterIsInit()) {
            onCurrencyRatesFail(R.string.vote_condition_unknown);
            return;
        }
        getView().setCurrencyRates(currencyRates);
    }

    // Swaps the first and second converter currencies
    @Override
    public void rakirovochka() {
        // Both codes are saved in one call, so the stored pair matches the swapped fields.
        if (!activityExist())
            return;
        CurrencyConverterElement tmp = firstCurrency;
        firstCurrency = secondCurrency;
        secondCurrency = tmp;

        BasePreferencesManager.setCurrencyConverterValues(firstCurrency.getCurrency(),secondCurrency.getCurrency());
        getView().updateConverter();
    }
}
