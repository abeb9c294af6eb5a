/*
 * Lets a navigation drawer be asked to rebuild its menu items.
 */
package cylerel.activity.base;

public interface INavigationDrawer {
    void refreshMenuItems();
}
