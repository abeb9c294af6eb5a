/*
 * Lets activities add, find, remove and title tool views in their TwsToolbar, and most add and
 * remove hooks default to doing nothing or returning null. The static refreshToolbars applies a
 * fragment's toolbar preferences. It works out the three-dot-menu flag once. For each toolbar it
 * then shows or hides the notification, search, options and feedback views and sets the navigation
 * icon.
 */
package cylerel.activity.base;

import android.app.Activity;
import android.view.View;

import control.AllowedFeatures;

import cylerel.shared.interfaces.SharedBaseActivityLogic;
import cylerel.shared.ui.TwsToolbar;
import cylerel.shared.ui.component.VerticalEllipsisForConfig;
import cylerel.shared.util.BaseUIUtil;

import java.util.List;

/*
 * ITwsToolbar provides possibility for Activities to use/customize included Toolbar.
 */
public interface ITwsToolbarAccessor {

    default List addToolbarToolView(int hPos, int vPos, String tag) {
        return null;
    }

    default List addToolbarToolView(int hPos, String tag) {
        return null;
    }

    default List addToolbarCustomToolViewToTheEnd(int layoutId, int hPos, int index, int vPos, int managedFlags, int width, String tag) {
        return null;
    }

    List addToolbarCustomToolView(int layoutId, int hPos, int index, int vPos, int managedFlags, int width, String tag);

    void setNavigationType(TwsToolbar.NavDefaultDrawable navigationType);

    List findViewInToolbar(int id);

    List findViewInToolbar(String tag);

    void clearToolbarToolViews();

    /** visibility can be View.VISIBLE or View.GONE*/
    default void setSearchVisibility(int visibility) {}

    default boolean toolViewPresent(String tag) {
        return false;
    }

    default void removeToolbarToolView(String tag) {}

    default void removeToolbarToolView(List info) {}

    void setTitle(String title, int titleVisibility);

    public static void refreshToolbars(List<TwsToolbar> twsToolbars, Activity activity, IBaseFragment fragment) {

        // The three-dot menu needs both the fragment's consent and a page-configurable activity;
        // this one flag drives the page-config icon on the decor view and each toolbar's options
        // view.
        final boolean hasThreeDotsMenu = fragment.allowThreeDotMenu() && SharedBaseActivityLogic.isPageConfigurable(activity);
        VerticalEllipsisForConfig.showHidePageConfigurationIcon(activity.getWindow().getDecorView(), hasThreeDotsMenu);

        for (TwsToolbar twsToolbar : twsToolbars) {

            View v = twsToolbar.getNotificationView();
            if (null != v) {
                BaseUIUtil.visibleOrGone(v, fragment.allowNotificationsOnToolbar());
                v.requestLayout();
            }
            v = twsToolbar.getSearchView();
            if (null != v) {
                BaseUIUtil.visibleOrGone(v, fragment.allowGlobalSearch());
            }
            v = twsToolbar.getOptionsMenuView();
            if (null != v) {
                BaseUIUtil.visibleOrGone(v, hasThreeDotsMenu);
            }

            v = twsToolbar.getFeedbackView();
            // Feedback is hidden whenever the three-dot menu shows. Otherwise it also needs
            // fragment consent and an IFeedbackActivity that wants the button, and on an impact
            // build the view is left untouched. For example, hasThreeDotsMenu false, allowFeedback
            // true and showFeedbackButton true gives VISIBLE.
            if (!AllowedFeatures.impactBuild() && null != v) {
                BaseUIUtil.visibleOrGone(v,
                        !hasThreeDotsMenu && fragment.allowFeedback() && activity instanceof IFeedbackActivity && ((IFeedbackActivity) activity).showFeedbackButton());
            }

            // A null navigation type keeps the toolbar's current icon rather than resetting it.
            TwsToolbar.NavDefaultDrawable navigationType = fragment.navigationType(twsToolbar);
            if (null != navigationType) {
                twsToolbar.setNavigationType(navigationType);
            }
            twsToolbar.requestLayout();
        }
    }

    default void refreshToolbar() {}
}
