package com.wellelia.main;

import android.content.Context;

import com.wellelia.main.activity.HomeRouterActivity;
import com.wellelia.main.code.interfaces.IBaseConfig;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.ContentPageItem;
import com.wellelia.main.code.objects.MenuItemElement;
import com.wellelia.main.code.objects.MenuItemGroupElement;
import com.wellelia.main.code.objects.WebPageConfig;
import com.wellelia.main.code.utils.ContentPagesUtils;
import com.wellelia.main.code.utils.MenuGroupUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The brand's pages, menus and links, loaded by AppConfig. Every link points at the stand-in
 * backend's hosts.
 */
public class BrandingConfig implements IBaseConfig {
    /**
     * Base of every brand link. Paths are appended to it, so a page such as SITE plus
     * "/education/" follows it when the host changes.
     */
    private static final String SITE = "https://broker.example";

    /**
     * Passes BuildConfig.LOGIN_REG_LINK and the caller's context to Helper.openChromeIntent and
     * does nothing else.
     */
    @Override
    public void getGetAccessClick(Context context) {
        Helper.openChromeIntent(context, BuildConfig.LOGIN_REG_LINK);
    }

    @Override
    public String getCopyright() {
        return "© 2026\\\nAll rights reserved";
    }

    @Override
    public ContentPageItem[] getContentPages() {
        ContentPageItem[] defaults = ContentPagesUtils.getDefault();
        // Arrays.copyOf keeps the defaults at their indexes and adds three null slots, which the
        // next lines fill. With 5 defaults, the new pages land at 5, 6 and 7.
        ContentPageItem[] pages = Arrays.copyOf(defaults, defaults.length + 3);
        pages[defaults.length] = new ContentPageItem(HomeRouterActivity.TAB_INDEX_WEB, R.drawable.ic_nav_info, R.string.page_web, 0,
                new WebPageConfig(SITE + "/", true));
        // Nests two default pages looked up by tab index, so the defaults array must be ordered by
        // tab index and be long enough to hold TAB_INDEX_SIGNALS and TAB_INDEX_MARKET.
        pages[defaults.length + 1] = new ContentPageItem(HomeRouterActivity.TAB_INDEX_MULTI_PAGE_SCREEN, R.drawable.ic_nav_market, R.string.page_multi, 0,
                new ContentPageItem[]{defaults[HomeRouterActivity.TAB_INDEX_SIGNALS], defaults[HomeRouterActivity.TAB_INDEX_MARKET],
                        new ContentPageItem(15, R.drawable.ic_menu_more, R.string.more, 0)});
        pages[defaults.length + 2] = new ContentPageItem(HomeRouterActivity.TAB_INDEX_NO_ACCESS, R.drawable.ic_nav_info, R.string.no_access, 0);
        return pages;
    }

    @Override
    public MenuItemGroupElement[] getMenuGroups() {
        // Two groups: first the shared system settings, then the brand links and the logout
        // action. Each link item pairs a key-like name, its target and a MenuItemElement type.
        return new MenuItemGroupElement[]{
                new MenuItemGroupElement(R.string.settings_title_general_settings, MenuGroupUtils.getDefaultSystemGroup()),
                new MenuItemGroupElement(R.string.others, new MenuItemElement[]{
                        new MenuItemElement("link_site", SITE + "/", MenuItemElement.TYPE_BROWSER, "ic_nav_info"),
                        new MenuItemElement("link_education", SITE + "/education/", MenuItemElement.TYPE_IN_APP_BROWSER, "ic_nav_info"),
                        new MenuItemElement("link_store", "com.wellelia.main", MenuItemElement.TYPE_PLAY_STORE, "ic_nav_info"),
                        new MenuItemElement("link_developer", "wellelia", MenuItemElement.TYPE_PLAY_STORE_DEV, "ic_nav_info"),
                        new MenuItemElement("link_support", "https://@SUPPORT@/support/", MenuItemElement.TYPE_IN_APP_BROWSER_LF, "ic_nav_info"),
                        new MenuItemElement("go_out", MenuItemElement.TYPE_ACTION, "ic_nav_user", MenuItemElement.ACTION_LOGOUT)
                })
        };
    }

    @Override
    public MenuItemElement[] getAboutResources() {
        // The titles here are plain text rather than key-like names, and no item has an icon.
        return new MenuItemElement[]{
                new MenuItemElement("Website", SITE + "/", MenuItemElement.TYPE_BROWSER, null),
                new MenuItemElement("Terms of use", SITE + "/terms/", MenuItemElement.TYPE_IN_APP_BROWSER, null),
                new MenuItemElement("More apps", "wellelia", MenuItemElement.TYPE_PLAY_STORE_DEV, null),
                new MenuItemElement("Support", "https://@SUPPORT@/support/", MenuItemElement.TYPE_IN_APP_BROWSER_LF, null)
        };
    }

    @Override
    public Map<String, Map<String, String>> getLangDomainPlaceholders() {
        // Under the key SUPPORT, one host for "ru" and one under "*". The map is rebuilt on every
        // call.
        Map<String, String> support = new HashMap<>();
        support.put("ru", "ru.broker.example");
        support.put("*", "broker.example");
        Map<String, Map<String, String>> placeholders = new HashMap<>();
        placeholders.put("SUPPORT", support);
        return placeholders;
    }
}
