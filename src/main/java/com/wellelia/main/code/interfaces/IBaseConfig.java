package com.wellelia.main.code.interfaces;

import android.content.Context;

import com.wellelia.main.code.objects.ContentPageItem;
import com.wellelia.main.code.objects.MenuItemElement;
import com.wellelia.main.code.objects.MenuItemGroupElement;

import java.util.Map;

/**
 * getGetAccessClick returns nothing and takes a Context. The placeholders map nests two levels of
 * string keys.
 */
public interface IBaseConfig {

    void getGetAccessClick(Context context);

    String getCopyright();

    ContentPageItem[] getContentPages();

    MenuItemGroupElement[] getMenuGroups();

    MenuItemElement[] getAboutResources();

    Map<String, Map<String, String>> getLangDomainPlaceholders();
}
