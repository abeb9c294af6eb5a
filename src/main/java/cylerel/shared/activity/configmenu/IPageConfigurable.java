package cylerel.shared.activity.configmenu;

import java.util.List;

/**
 * A page (activity or fragment) that offers a page configuration menu, opened from the toolbar's
 * three-dot icon.
 */
public interface IPageConfigurable {

    /**
     * The items of the configuration menu (PageConfigContext entries), in display order. May be
     * null or empty.
     */
    List<?> configItemsList();

    /**
     * Whether the page shows the configuration menu at all; by default when it has items.
     */
    default boolean configItemsPresent() {
        List<?> items = configItemsList();
        return items != null && !items.isEmpty();
    }

    /**
     * Closes the configuration menu if it is open, e.g. after one of its actions ran.
     */
    void dismissPageConfigurationDialog();
}
