/*
 * Switches the fragment in R.id.content_frame to the one for a menu entry, by entry or by constant
 * name. The activity and the tablet flag are static and shared by all instances and static
 * methods. So a MenuHelper has to be constructed before replaceFragmentWith or toggleHome is
 * called. The name-based overload goes through getMenuItemFor, and the fragment is taken from the
 * FragmentManager by tag, then from MenuItemListContainer's maps, then a new MainFragment.
 */
package com.ralvoria.mary.menu;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralvoria.mary.R;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.fragment.MainFragment;
import com.ralvoria.mary.fragment.SettingsFragment;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;

/**
 * Menu helper class
 */
public class MenuHelper {
    /**
     * Overwritten by each new MenuHelper, so the most recently constructed one decides which
     * activity's FragmentManager is used.
     */
    private static FragmentActivity activity;
  
    /**
     * Filled lazily by getIsTablet; toggleHome and replaceFragmentWith unbox it directly, which
     * only works after getIsTablet has run (the constructor calls it).
     */
    private static Boolean isTablet;
    private String homeFragmentTag;

    public MenuHelper(FragmentActivity activity) {
        MenuHelper.activity = activity;
        if (getIsTablet()) {
            homeFragmentTag = MenuEnumLand.HOME.name();
        } else {
            homeFragmentTag = MenuEnumPort.HOME.name();
        }
    }

    public void toggleHome() {
        String menuName;
        if (isTablet) {
            menuName = MenuEnumLand.HOME.name();
        } else {
            menuName = MenuEnumPort.HOME.name();
        }
        replaceFragmentWith(menuName);
    }

    /**
     * Linear, case-sensitive search of the current layout's enum by constant name; for example
     * "NEW" yields MenuEnumLand.NEW on a tablet and MenuEnumPort.NEW otherwise, and an unmatched
     * name yields null.
     */
    public static IMenuItem getMenuItemFor(String menuName) {
        if (getIsTablet()) {
            for (MenuEnumLand land : MenuEnumLand.values()) {
                if (land.name().equals(menuName)) {
                    return land;
                }
            }
        } else {
            for (MenuEnumPort port : MenuEnumPort.values()) {
                if (port.name().equals(menuName)) {
                    return port;
                }
            }
        }
        return null;
    }

    /**
     * Decided once from ApplicationDataContext.DEVICE_MODE; a later change to DEVICE_MODE is not
     * picked up.
     */
    public static Boolean getIsTablet() {
        if (isTablet == null) {
            isTablet = ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET;
        }
        return isTablet;
    }

    /**
     * The cast must match the device mode, because a MenuEnumPort passed on a tablet (or the
     * reverse) throws ClassCastException.
     */
    public static void replaceFragmentWith(IMenuItem menuItem) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction t = fragmentManager.beginTransaction();
        String menuName;
        if (isTablet) {
            menuName = ((MenuEnumLand) menuItem).name();
        } else {
            menuName = ((MenuEnumPort) menuItem).name();
        }
        Fragment fragment = fragmentManager.findFragmentByTag(menuName); // =
                                                                         // menuName(EnumLand/EnumPort)
        if (menuName.equals(MenuEnumPort.SETTINGS.name())) {
            fragment = new SettingsFragment();
        }
        // A menu fragment that was replaced (on tablets LoginFragment takes its place) is no longer
        // found by its tag: the menu's own instance of it is shown again.
        if (fragment == null) {
            fragment = (isTablet ? MenuItemListContainer.MENU_LAND_FRAGMENT_LIST : MenuItemListContainer.MENU_PORT_FRAGMENT_LIST).get(menuItem);
        }
        // An unknown tag falls back to MainFragment tagged HOME.
        if (fragment == null) {
            fragment = new MainFragment(); // default fragment
            menuName = MenuEnumPort.HOME.name();// default MenuIndex
        }
        int frameLayoutID = R.id.content_frame;
        // commitAllowingStateLoss lets these transactions run after the activity has saved its
        // state, but such a change can be lost when the activity is restored.
        if (fragment.isVisible()) {// If already in this fragment, than show it.
            t.show(fragment);
            t.commitAllowingStateLoss();
        } else {// If not in this fragment, than create it.
            // Tagging with menuName lets the next findFragmentByTag for this entry find the same
            // instance.
            t.replace(frameLayoutID, fragment, menuName);
            t.commitAllowingStateLoss();
        }
    }

    public static void replaceFragmentWith(String menuName) {
        replaceFragmentWith(getMenuItemFor(menuName));
    }
}
