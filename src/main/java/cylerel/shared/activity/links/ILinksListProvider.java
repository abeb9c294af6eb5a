package cylerel.shared.activity.links;

import android.app.Activity;

/**
 * A screen part that shows a list of links and is told when the links change.
 */
public interface ILinksListProvider {

    /**
     * The activity the links open from; null while detached.
     */
    Activity getActivity();

    /**
     * Whether the bulletins link is needed.
     */
    boolean hasBulletins();

    /**
     * The links changed: rebuild the list.
     */
    void notifyChange();
}
