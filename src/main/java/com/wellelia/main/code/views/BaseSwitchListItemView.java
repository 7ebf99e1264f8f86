/*
 * A list row inflated from switch_listitem_view that shows a title and a SwitchCompat. The checked
 * field is the value getValue reports. Taps on mainView toggle that field and mirror it into the
 * switch. setValue updates the field and the switch together, so code outside the class should
 * change the state only through setValue.
 */
package com.wellelia.main.code.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.wellelia.main.R;

public class BaseSwitchListItemView extends LinearLayout {

    public BaseSwitchListItemView(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    public BaseSwitchListItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseSwitchListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Assigned in initView, which each constructor runs after the superclass constructor.
     */
    private TextView titleView;
    private SwitchCompat switchView;

    private boolean checked;

    private void initView (Context ctx) {
        // Every new row starts unchecked.
        checked = false;

        LayoutInflater li = LayoutInflater.from(ctx);
        // Inflating with this as root attaches the layout's views directly as children of this
        // row.
        li.inflate(R.layout.switch_listitem_view, this);

        titleView = findViewById(R.id.titleView);
        switchView = findViewById(R.id.switchView);

        View mainView = findViewById(R.id.mainView);
        // Only taps on mainView toggle the value.
        mainView.setOnClickListener(this::onMainViewClick);

        setCheck(checked);
    }

    private void onMainViewClick(View view) {
        checked = !checked;
        setCheck(checked);
    }

    private void setCheck (boolean check) {
        // findViewById returns null if the layout lacks the id, hence the guards.
        if (switchView != null)
            switchView.setChecked(check);
    }

    public boolean getValue () {
        return checked;
    }

    public void setTitle (String title) {
        if (titleView != null)
            titleView.setText(title);
    }

    public void setValue(boolean value) {
        this.checked = value;
        setCheck(value);
    }
}
