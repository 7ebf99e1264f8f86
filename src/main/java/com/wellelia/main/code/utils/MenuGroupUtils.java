/*
 * Builds the fixed default list of system menu items and returns it as an array.
 */
package com.wellelia.main.code.utils;

import android.os.Build;

import com.wellelia.main.code.objects.MenuItemElement;

import java.util.ArrayList;
import java.util.List;

public class MenuGroupUtils {

    public static MenuItemElement[] getDefaultSystemGroup() {

        List<MenuItemElement> elements = new ArrayList<>();
        elements.add(new MenuItemElement("languages", 4, "ic_nav_lang", 0));
        elements.add(new MenuItemElement("timezone", 4, "ic_nav_timezone", 1));
        // The day_night item is added only from Lollipop (API 21), so older devices get
        // fourth-argument values 0, 1, 3 and 4.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            elements.add(new MenuItemElement("day_night", 4, "ic_nav_daynight", 2));
        elements.add(new MenuItemElement("settings", 4, "ic_nav_settings", 3));
        elements.add(new MenuItemElement("about_app", 4, "ic_nav_info", 4));
        return elements.toArray(new MenuItemElement[0]);

    }
}
