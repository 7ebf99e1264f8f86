/*
 * Builds the app's modal dialogs: article text size, single- and multi-choice pickers, currency,
 * language, time zone, month and year, notification subscriptions, and plain messages. Each
 * factory method builds its content views, adds a bold 17sp custom title TextView, and creates an
 * AlertDialog with R.style.DialogStyle. It stores the dialog in one static field and returns it
 * without showing it, so the caller calls show(). Every button or row handler reads the user's
 * choice, writes preferences or calls the caller's callback, then dismisses whatever dialog is in
 * that field and clears it.
 */
package com.wellelia.main.code.managers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.R;
import com.wellelia.main.code.adapters.CountriesPickerRecyclerAdapter;
import com.wellelia.main.code.adapters.CurrencyPickerRecyclerAdapter;
import com.wellelia.main.code.adapters.LanguagesPickerRecyclerAdapter;
import com.wellelia.main.code.adapters.OneChoicePickerRecyclerAdapter;
import com.wellelia.main.code.adapters.SignalsChoicePickerRecyclerAdapter;
import com.wellelia.main.code.adapters.TimeZonePickerRecyclerAdapter;
import com.wellelia.main.code.data.CalendarFilterCountries;
import com.wellelia.main.code.data.LanguagesHelper;
import com.wellelia.main.code.data.TimeZoneHelper;
import com.wellelia.main.code.interfaces.IAlertDialog;
import com.wellelia.main.code.interfaces.ICountryAlertDialog;
import com.wellelia.main.code.interfaces.ICurrencyAlertDialog;
import com.wellelia.main.code.interfaces.ILanguageAlertDialog;
import com.wellelia.main.code.interfaces.IMonthYearPickerCallback;
import com.wellelia.main.code.interfaces.ISimpleMessageCancelDialog;
import com.wellelia.main.code.interfaces.ISimpleMessageDialog;
import com.wellelia.main.code.interfaces.ITimeZoneAlertDialog;
import com.wellelia.main.code.objects.CurrencyConverterElement;
import com.wellelia.main.code.objects.ListChoiceItem;
import com.wellelia.main.code.objects.SignalsListChoiceItem;
import com.wellelia.main.code.utils.DataVersionControl;
import com.wellelia.main.code.utils.LangUtilities;
import com.wellelia.main.code.views.AlertRadioView;
import com.wellelia.main.code.views.BaseSwitchListItemView;
import com.wellelia.main.code.views.StrongNumberPicker;
import com.wellelia.main.code.views.StrongRecyclerView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static members; all dialogs share the single currentDialog slot, so at most one dialog is
 * tracked at a time.
 */
public class AlertsManager {
    /**
     * Most recently created dialog, or null after a handler has dismissed it. Each create method
     * overwrites it, so a handler in an older dialog dismisses the newest one, not its own.
     */
    private static Dialog currentDialog;

    /**
     * Lets the user pick an article font size from 12 to 17. The value is saved under
     * "ARTICLES_FONT_SIZE" only when OK is pressed; Close leaves the stored size unchanged.
     */
    public static Dialog createArticlesTextSize(Context context) {
        View body = View.inflate(context, R.layout.articles_text_size_dialog_body, null);
        StrongNumberPicker textSizePicker = body.findViewById(R.id.textSizePickerView);
        Button closeButton = body.findViewById(R.id.closeButtonView);
        Button okButton = body.findViewById(R.id.okButtonView);

        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // soft keyboard does not open and values change only by scrolling.
        textSizePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        textSizePicker.setMinValue(12);
        textSizePicker.setMaxValue(17);
        // With nothing saved the picker starts at 14, which lies inside the 12..17 range set just
        // above.
        textSizePicker.setValue(BasePreferencesManager.getInt("ARTICLES_FONT_SIZE", 14));

        // Close only dismisses; the picker value is dropped.
        closeButton.setOnClickListener(v -> {
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        });

        // The value is written before dismissal, so any reader of the preference after the dialog
        // closes sees the new size.
        okButton.setOnClickListener(v -> {
            BasePreferencesManager.setInt("ARTICLES_FONT_SIZE", textSizePicker.getValue());

            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        TextView textView = new TextView(context);
        textView.setText(R.string.font_size);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setPadding(Helper.getDp(22), Helper.getDp(24), Helper.getDp(16), Helper.getDp(8));
        builder.setCustomTitle(textView);
        builder.setView(body);

        // Stored before returning so the button handlers, which run later, can find and dismiss
        // this dialog.
        currentDialog = builder.create();

        return currentDialog;
    }

    /**
     * Shows one radio row per map entry and saves the tapped key under prefArg right away; there
     * is no OK button. The callback receives the value stored before the dialog opened, the new
     * key and its label.
     */
    public static Dialog createChoicePreferencesDialog(Context context, String title, String prefArg, LinkedHashMap<String, String> items, IAlertDialog iAlertDialog) {
        // Read once when the dialog is built; every row's handler later reports this same value as
        // the previous one.
        String curValue = BasePreferencesManager.getString(prefArg, "");
        // Returning false from hasOverlappingRendering tells the framework it may draw the view
        // with alpha directly, without an offscreen layer.
        LinearLayout linearLayout = new LinearLayout(context) {
            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }
        };
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ScrollView scrollView = new ScrollView(context) {
            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }
        };
        scrollView.addView(linearLayout);

        // Rows keep the map's iteration order, which for a LinkedHashMap is insertion order; the
        // tag is the row's index, starting at 0.
        int position = 0;
        for (final Map.Entry<String, String> entry : items.entrySet()) {
            AlertRadioView itemView = new AlertRadioView(context);
            itemView.setTag(position++);
            itemView.setPadding(Helper.getDp(16), Helper.getDp(8), Helper.getDp(16), Helper.getDp(8));
            itemView.setText(entry.getValue());
            // At most one row starts checked when map keys are unique: the one whose key equals
            // the stored value. If no key matches, no row is checked.
            itemView.setValue(entry.getKey().equals(curValue));
            itemView.setClickable(true);
            itemView.setFocusable(false);
            itemView.setFocusableInTouchMode(false);
            // Tapping a row works as confirmation: save, notify, then close.
            itemView.setOnClickListener(view -> {
                // Saved before the callback runs, so the callback already reads the new value from
                // preferences.
                BasePreferencesManager.setString(prefArg, entry.getKey());

                if (iAlertDialog != null) {
                    iAlertDialog.onSelected(curValue, entry.getKey(), entry.getValue());
                }

                if (currentDialog != null) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
            });

            linearLayout.addView(itemView);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);

        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setPadding(Helper.getDp(22), Helper.getDp(24), Helper.getDp(16), Helper.getDp(8));

        builder.setCustomTitle(textView);
        builder.setView(scrollView);
        // Cancel closes without touching the preference; no callback runs.
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        });

        currentDialog = builder.create();

        return currentDialog;
    }

    /**
     * Multi-select list of countries with OK and Cancel. curKeys lists the preselected country
     * keys. An empty curKeys means every country starts selected, so empty works as "no filter".
     */
    public static Dialog createCountryPickerDialog(Context context, String title, String[] curKeys, ICountryAlertDialog iAlertDialog) {
        LinkedHashMap<String, String> items = CalendarFilterCountries.getItems();
        ArrayList<ListChoiceItem> listItems = new ArrayList<>();

        for (Map.Entry<String, String> entry : items.entrySet()) {
            // Example: curKeys {} gives every item needSelect true; curKeys {"a"} selects only the
            // entry with key "a".
            boolean needSelect = Arrays.asList(curKeys).contains(entry.getKey()) || curKeys.length == 0;
            listItems.add(new ListChoiceItem(entry.getKey(), entry.getValue(), needSelect));
        }

        StrongRecyclerView listView = new StrongRecyclerView(context);
        listView.setHasFixedSize(true);
        listView.setVerticalScrollBarEnabled(false);
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        listView.setClipToPadding(false);
        listView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });
        // The adapter gets the same ListChoiceItem objects that the OK handler reads, so selection
        // changes made in the list show up through isSelected there.
        listView.setAdapter(new CountriesPickerRecyclerAdapter(listItems));

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setPadding(Helper.getDp(22), Helper.getDp(24), Helper.getDp(16), Helper.getDp(8));
        builder.setCustomTitle(textView);
        builder.setView(listView);
        // Collects the keys of the selected items in map order and reports them on OK.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            List<String> selected = new ArrayList<>();
            for (ListChoiceItem item : listItems) {
                if (item.isSelected()) {
                    selected.add(item.getKey());
                }
            }

            if (iAlertDialog != null) {
                // A non-empty selection is reported as an array of keys.
                if (selected.size() > 0)
                    iAlertDialog.onSelected(selected.toArray(new String[0]));

                // Nothing or everything selected is reported as an empty array. With all countries
                // selected the callback runs twice: first with the full array, then with an empty
                // one.
                if (selected.size() == 0 || selected.size() == items.size()) {
                    iAlertDialog.onSelected(new String[0]);
                }
            }

            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        });

        // Cancel leaves the selection unreported.
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        });

        currentDialog = builder.create();

        return currentDialog;
    }

    /**
     * Shows a currency list; tapping a row reports that element and closes the dialog, with no OK
     * button. mSubscriptions is not used in this method.
     */
    public static Dialog createCurrencyPickerDialog(Context context, String title, String curCurrency, List<CurrencyConverterElement> items, ICurrencyAlertDialog iAlertDialog, CompositeDisposable mSubscriptions) {
        int activeId = 0;

        // Finds the first element whose currency equals curCurrency. activeId stops advancing once
        // found; if none matches it ends at the last index. Example: [USD, EUR, GBP] with EUR
        // gives 1; with JPY it gives 2.
        if (items != null && items.size() > 0) {
            boolean finded = false;

            for (int i = 0; i < items.size(); i++) {
                if (!finded) {
                    if (items.get(i).getCurrency().equals(curCurrency)) {
                        finded = true;
                    }

                    activeId = i;
                }
            }
        }

        StrongRecyclerView listView = new StrongRecyclerView(context);
        listView.setHasFixedSize(true);
        listView.setVerticalScrollBarEnabled(false);
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        listView.setClipToPadding(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        // Starts the list about three rows above the active item so it shows lower in the
        // viewport. Example: activeId 10 scrolls to 7; activeId 2 scrolls to 0.
        layoutManager.scrollToPosition(Math.max(activeId - 3, 0));
        listView.setLayoutManager(layoutManager);
        // The row callback runs before dismissal and the list shows no Cancel-only path to it, so
        // the callback fires only on a tap.
        listView.setAdapter(new CurrencyPickerRecyclerAdapter(items, curCurrency, item -> {
            iAlertDialog.onSelected(item);

            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        }));

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setPadding(Helper.getDp(22), Helper.getDp(24), Helper.getDp(16), Helper.getDp(8));
        builder.setCustomTitle(textView);
        builder.setView(listView);
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        });

        currentDialog = builder.create();

        return currentDialog;
    }

    /**
     * Lists the languages from LanguagesHelper with the current language preselected. OK applies a
     * changed choice, and an unchanged choice does nothing beyond closing.
     */
    public static Dialog createLanguagePickerDialog(Context context, ILanguageAlertDialog iAlertDialog) {
        String curLang = LangUtilities.getLang();
        Map<String, String> items = LanguagesHelper.getItems();
        ArrayList<ListChoiceItem> listItems = new ArrayList<>();

        // pos keeps the index of the row that matches the current language, and stays 0 if none
        // matches.
        int pos = 0;
        int iter = 0;
        for (Map.Entry<String, String> entry : items.entrySet()) {
            boolean needSelect = entry.getKey().equals(curLang);
            listItems.add(new ListChoiceItem(entry.getKey(), entry.getValue(), needSelect));

            if (needSelect) {
                pos = iter;
            }

            iter++;
        }

        StrongRecyclerView listView = new StrongRecyclerView(context);
        listView.setHasFixedSize(true);
        listView.setVerticalScrollBarEnabled(false);
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        listView.setClipToPadding(false);
        // Each row gets a divider drawn from the dialog divider drawable.
        SmartItemDecoration mDecorator = new SmartItemDecoration(ContextCompat.getDrawable(context, R.drawable.material_list_dialog_decorator));
        listView.addItemDecoration(mDecorator);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        // Same offset as in the other pickers: the current language sits about three rows below
        // the top when the list opens.
        layoutManager.scrollToPosition(Math.max(pos - 3, 0));
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(new LanguagesPickerRecyclerAdapter(listItems));

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        TextView textView = new TextView(context);
        textView.setText(R.string.choose_language);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setPadding(Helper.getDp(22), Helper.getDp(24), Helper.getDp(16), Helper.getDp(8));
        builder.setCustomTitle(textView);
        builder.setView(listView);
        // Uses the first selected item's key, or keeps the current language if none is selected.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String languageKey = curLang;

            boolean needBreak = false;

            // needBreak is set on the first selected item and checked at the start of the next
            // pass, so a later selected item never overwrites the key.
            for (int i = 0; i < listItems.size(); i++) {
                if (needBreak) {
                    break;
                }

                if (listItems.get(i).isSelected()) {
                    languageKey = listItems.get(i).getKey();
                    needBreak = true;
                }
            }

            // Only a real change triggers work. Picking the already active language does not reset
            // the language, bump the data version or call the callback.
            if (!curLang.equals(languageKey)) {
                LangUtilities.setLang(languageKey);

                // Bumped after setLang, so anything that compares data versions sees a new one
                // after the language has changed.
                DataVersionControl.getInstance().newDataVersion();

                if (iAlertDialog != null) {
                    iAlertDialog.onSelected(curLang, languageKey);
                }
            }

            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        });

        currentDialog = builder.create();

        return currentDialog;
    }

    /**
     * Month and year picker whose title shows the current choice, such as "2024, <month name>". OK
     * reports the year and a remapped month; Close reports nothing.
     */
    public static Dialog createMonthYearPickerDialog(Context context, IMonthYearPickerCallback callback, int currentYear, int currentMonth) {
        View body = View.inflate(context, R.layout.month_year_picker_dialog_body, null);
        StrongNumberPicker monthPicker = body.findViewById(R.id.monthPickerView);
        StrongNumberPicker yearPicker = body.findViewById(R.id.yearPickerView);
        Button closeButton = body.findViewById(R.id.closeButtonView);
        Button okButton = body.findViewById(R.id.okButtonView);

        // Months run 1..12 here; currentMonth must be in that range, and currentYear within
        // 1902..2036.
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(currentMonth);

        // Twelve labels for picker values 1..12, taken from Helper.getMonthNameByIndex with
        // indexes 1 to 12.
        String[] displayMonthValues = new String[12];
        for (int i = 0; i < 12; i++) {
            displayMonthValues[i] = Helper.getMonthNameByIndex(i + 1, true);
        }
        monthPicker.setDisplayedValues(displayMonthValues);

        // The year range 1902..2036 lies within the years a signed 32-bit Unix time can hold.
        yearPicker.setMinValue(1902);
        yearPicker.setMaxValue(2036);
        yearPicker.setValue(currentYear);

        closeButton.setOnClickListener(v -> {
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        });

        // Reads both pickers only when OK is tapped. If callback is null the dialog still closes.
        okButton.setOnClickListener(v -> {
            if (callback != null) {
                int pk_momth = monthPicker.getValue();

                // The labels name the months from 0, so value 1 shows February and 12 wraps to
                // January. Passing 12 as 0 and 1 to 11 unchanged gives the callback the 0-based
                // month that was shown.
                if (pk_momth == 12) {
                    pk_momth = 0;
                }

                callback.onDatePicked(yearPicker.getValue(), pk_momth);
            }

            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        TextView textView = new TextView(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setPadding(Helper.getDp(22), Helper.getDp(24), Helper.getDp(16), Helper.getDp(8));
        builder.setCustomTitle(textView);
        // Set once before any change so the title is filled from the opening values; the listeners
        // below keep it current.
        updateMonthYearLabel(textView, monthPicker.getValue(), yearPicker.getValue());

        // Both listeners rebuild the whole title from both pickers, so it stays in step whichever
        // picker moves.
        monthPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            updateMonthYearLabel(textView, newVal, yearPicker.getValue());
        });

        yearPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            updateMonthYearLabel(textView, monthPicker.getValue(), newVal);
        });

        builder.setView(body);

        currentDialog = builder.create();

        return currentDialog;
    }

    /**
     * Single-choice list backed by OneChoicePickerRecyclerAdapter; OK reports the adapter's
     * selected item. activeId only sets the opening scroll position here; the adapter decides
     * which row is selected.
     */
    public static Dialog createOneChoicePickerDialog(Context context, String title, ListChoiceItem[] items, int activeId, IAlertDialog iAlertDialog) {
        RecyclerView listView = new RecyclerView(context) {
            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }
        };
        listView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A generated id lets the framework save and restore this view's state, such as its scroll
        // position.
        listView.setId(Helper.generateViewId());
        listView.setHasFixedSize(true);
        listView.setVerticalScrollBarEnabled(false);
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        listView.setClipToPadding(false);
        SmartItemDecoration mDecorator = new SmartItemDecoration(ContextCompat.getDrawable(context, R.drawable.material_list_dialog_decorator));
        listView.addItemDecoration(mDecorator);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };

        // Same offset as in the other pickers: the row at activeId opens about three rows below
        // the top.
        layoutManager.scrollToPosition(Math.max(activeId - 3, 0));
        listView.setLayoutManager(layoutManager);

        OneChoicePickerRecyclerAdapter adapter = new OneChoicePickerRecyclerAdapter(items);
        listView.setAdapter(adapter);

        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setPadding(Helper.getDp(22), Helper.getDp(24), Helper.getDp(16), Helper.getDp(8));

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        builder.setCustomTitle(textView);
        builder.setView(listView);

        // Dismisses first, then reports. The callback gets null as the previous value, then the
        // selected item's key and label.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }

             // The selected item is read twice from the adapter at click time, after the dialog
             // has already been dismissed.
             if (iAlertDialog != null) {
                 iAlertDialog.onSelected(null, adapter.getSelectedItem().getKey(), adapter.getSelectedItem().getValue());
             }
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        });

        currentDialog = builder.create();

        return currentDialog;
    }

    /**
     * Same flow as createOneChoicePickerDialog, but with SignalsListChoiceItem rows and
     * SignalsChoicePickerRecyclerAdapter.
     */
    public static Dialog createSignalsChoicePickerDialog(Context context, String title, SignalsListChoiceItem[] items, int activeId, IAlertDialog iAlertDialog) {
        RecyclerView listView = new RecyclerView(context) {
            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }
        };
        listView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setId(Helper.generateViewId());
        listView.setHasFixedSize(true);
        listView.setVerticalScrollBarEnabled(false);
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        listView.setClipToPadding(false);
        SmartItemDecoration mDecorator = new SmartItemDecoration(ContextCompat.getDrawable(context, R.drawable.material_list_dialog_decorator));
        listView.addItemDecoration(mDecorator);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };

        layoutManager.scrollToPosition(Math.max(activeId - 3, 0));
        listView.setLayoutManager(layoutManager);

        SignalsChoicePickerRecyclerAdapter adapter = new SignalsChoicePickerRecyclerAdapter(items);
        listView.setAdapter(adapter);

        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setPadding(Helper.getDp(22), Helper.getDp(24), Helper.getDp(16), Helper.getDp(8));

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        builder.setCustomTitle(textView);
        builder.setView(listView);

        // Dismisses before notifying, as in the one-choice picker, and again passes null as the
        // previous value.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }

            if (iAlertDialog != null) {
                iAlertDialog.onSelected(null, adapter.getSelectedItem().getKey(), adapter.getSelectedItem().getValue());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        });

        currentDialog = builder.create();

        return currentDialog;
    }

    /**
     * Opt-in screen for notification groups with a single OK button. Switch states are saved as
     * preferences, and each group switched on is subscribed to its topic.
     */
    public static Dialog createSelectionOfSubscriptionsDialog(Context context) {
        // Create a new ContextThemeWrapper with the custom style
        Context wrappedContext = new ContextThemeWrapper(context, R.style.DialogStyle);

        // Use the wrapped context for inflating the view
        FrameLayout body = (FrameLayout) View.inflate(wrappedContext, R.layout.subscriptions_alert_dialog_body, null);

        Button okButton = body.findViewById(R.id.okButtonView);
        BaseSwitchListItemView techNotifSwitchView = (BaseSwitchListItemView) body.findViewById(R.id.techNotifSwitchView);
        BaseSwitchListItemView fundNotifSwitchView = (BaseSwitchListItemView) body.findViewById(R.id.fundNotifSwitchView);
        BaseSwitchListItemView videoNotifSwitchView = (BaseSwitchListItemView) body.findViewById(R.id.videoNotifSwitchView);
        BaseSwitchListItemView customNotifSwitchView = (BaseSwitchListItemView) body.findViewById(R.id.customNotifSwitchView);
        BaseSwitchListItemView calendarNotifSwitchView = (BaseSwitchListItemView) body.findViewById(R.id.calendarNotifSwitchView);

        techNotifSwitchView.setTitle(context.getString(R.string.tech_analysis));
        fundNotifSwitchView.setTitle(context.getString(R.string.fund_analysis));
        videoNotifSwitchView.setTitle(context.getString(R.string.video_analytics));
        customNotifSwitchView.setTitle(context.getString(R.string.additional_events));
        calendarNotifSwitchView.setTitle(context.getString(R.string.calendar));

        // The four boolean keys are always written, true or false. The calendar interval key is
        // written only when its switch is on.
        okButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("TECH_NOTIFICATIONS", techNotifSwitchView.getValue());
            bundle.putBoolean("FUND_NOTIFICATIONS", fundNotifSwitchView.getValue());
            bundle.putBoolean("VIDEO_NOTIFICATIONS", videoNotifSwitchView.getValue());
            bundle.putBoolean("EVENT_NOTIFICATIONS", customNotifSwitchView.getValue());

            // When the calendar switch is off, CALENDAR_NOTIFICATIONS_INTERVAL is not written, so
            // its stored value does not change.
            if (calendarNotifSwitchView.getValue()) {
                bundle.putString("CALENDAR_NOTIFICATIONS_INTERVAL", "60m");
            }

            BasePreferencesManager.setBundle(bundle);

            // Topic numbers are passed as they stand; only switches that are on cause a subscribe
            // call, and nothing is unsubscribed here.
            if (techNotifSwitchView.getValue()) {
                NotificationsSubscribeManager.subscribeToTopic(0);
            }

            if (fundNotifSwitchView.getValue()) {
                NotificationsSubscribeManager.subscribeToTopic(1);
            }

            if (videoNotifSwitchView.getValue()) {
                NotificationsSubscribeManager.subscribeToTopic(2);
            }

            if (customNotifSwitchView.getValue()) {
                NotificationsSubscribeManager.subscribeToTopic(4);
            }

            if (calendarNotifSwitchView.getValue()) {
                // The calendar topic is subscribed with the same "60m" interval that was written
                // to preferences above.
                NotificationsSubscribeManager.subscribeToTopic(3, "60m");
            }

            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        TextView textView = new TextView(context);
        textView.setText(context.getString(R.string.notifications_popup_title));
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setPadding(Helper.getDp(22), Helper.getDp(24), Helper.getDp(16), Helper.getDp(8));
        builder.setCustomTitle(textView);
        builder.setView(body);

        currentDialog = builder.create();

        return currentDialog;
    }

    /**
     * Same as the five-argument overload with no dismiss callback.
     */
    public static Dialog createSimpleMessageDialog(Context context, String title, String message, ISimpleMessageDialog iSimpleMessageDialog) {
        return createSimpleMessageDialog(context, title, message, iSimpleMessageDialog, null);
    }

    /**
     * Time zone list with the current zone preselected. OK reports the picked zone only if it
     * differs from the one the dialog opened with.
     */
    public static Dialog createTimeZonePickerDialog(Context context, ITimeZoneAlertDialog iSimpleMessageDialog, String curValue) {
        // activeId is the index of curValue in TimeZoneHelper's list. It sets the scroll offset
        // and the adapter's opening pick, and OK compares against it.
        int activeId = TimeZoneHelper.getIndexByRealValue(curValue);
        StrongRecyclerView listView = new StrongRecyclerView(context);
        listView.setHasFixedSize(true);
        listView.setVerticalScrollBarEnabled(false);
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        listView.setClipToPadding(false);

        SmartItemDecoration mDecorator = new SmartItemDecoration(ContextCompat.getDrawable(context, R.drawable.material_list_dialog_decorator));
        listView.addItemDecoration(mDecorator);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        layoutManager.scrollToPosition(Math.max(activeId - 3, 0));
        listView.setLayoutManager(layoutManager);

        // The adapter receives the shared divider decoration along with the display keys, display
        // values and the opening index.
        TimeZonePickerRecyclerAdapter mAdapter = new TimeZonePickerRecyclerAdapter(context, TimeZoneHelper.getDisplayKeys(), TimeZoneHelper.getDisplayValues(), activeId, mDecorator);
        listView.setAdapter(mAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        TextView textView = new TextView(context);
        textView.setText(R.string.choose_timezone);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setPadding(Helper.getDp(22), Helper.getDp(24), Helper.getDp(16), Helper.getDp(8));
        builder.setCustomTitle(textView);
        builder.setView(listView);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            if (iSimpleMessageDialog != null) {
                // Picking the zone the dialog opened with counts as no change, and the callback is
                // skipped.
                if (activeId != mAdapter.getPickedIndex()) {
                    iSimpleMessageDialog.onSelected(mAdapter.getPicked());
                }
            }
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        });

        currentDialog = builder.create();

        return currentDialog;
    }

    /**
     * Returns the most recently created dialog, or null once a handler has dismissed it.
     */
    public static Dialog getDialog() {
        return currentDialog;
    }

    /**
     * Builds titles in the form "<year>, <month name>"; month is the picker value, 1 to 12.
     */
    private static void updateMonthYearLabel(TextView titleTextView, int month, int year) {
        titleTextView.setText(year + ", " + Helper.getMonthNameByIndex(month, true));
    }

    /**
     * Message dialog with OK and Cancel buttons in its layout. A null title drops the title view
     * and adds top padding to the body in its place. If a cancel callback is given it runs on
     * every dismissal.
     */
    public static Dialog createSimpleMessageDialog(Context context, String title, String message, ISimpleMessageDialog iSimpleMessageDialog, ISimpleMessageCancelDialog iSimpleMessageCancelDialog) {
        // Create a new ContextThemeWrapper with the custom style
        Context wrappedContext = new ContextThemeWrapper(context, R.style.DialogStyle);

        // Use the wrapped context for inflating the view
        View body = View.inflate(wrappedContext, R.layout.simple_message_dialog_body, null);
        TextView messageTextView = body.findViewById(R.id.message);

        View cancelButton = body.findViewById(R.id.cancelButtonView);
        View okButton = body.findViewById(R.id.okButtonView);

        messageTextView.setText(message);

        cancelButton.setOnClickListener(view -> {
            iSimpleMessageDialog.onCancelClick();

            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        });

        okButton.setOnClickListener(view -> {
            iSimpleMessageDialog.onOkClick();

            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);

        // A non-null title gets the same bold 17sp header as the other dialogs.
        if (title != null) {
            TextView textView = new TextView(context);
            textView.setText(title);
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setPadding(Helper.getDp(22), Helper.getDp(24), Helper.getDp(16), Helper.getDp(8));
            builder.setCustomTitle(textView);
        } else {
            // Without a title the body's top padding becomes 20dp, and its other paddings are
            // kept.
            body.setPadding(
                    body.getPaddingLeft(),
                    Helper.getDp(20),
                    body.getPaddingRight(),
                    body.getPaddingBottom());
        }

        // The dismiss listener runs on every dismissal, including the dismiss() calls in the OK
        // and Cancel handlers, so onCancel also follows onOkClick.
        if (iSimpleMessageCancelDialog != null) {
            builder.setOnDismissListener(dialogInterface -> iSimpleMessageCancelDialog.onCancel());
        }

        builder.setView(body);

        // Saved in currentDialog so the body's OK and Cancel handlers can dismiss it.
        currentDialog = builder.create();

        return currentDialog;
    }
}
