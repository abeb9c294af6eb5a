package cylerel.shared.fyi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cylerel.activity.fyi.BaseFyiSubscription;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.ui.table.BaseTableModelAdapter;
import cylerel.shared.ui.table.ScrollControlListView;
import cylerel.shared.util.IBaseCallBack;

/**
 * The fragment showing the FYI list, as the list logic sees it.
 */
public interface IFyiListViewProvider {

    BaseTableModelAdapter adapter();

    Activity activity();

    BaseFyiSubscription subscription();

    BaseSubscription getSubscription();

    void startFullAuthenticationIfNeeded(IBaseCallBack cb);

    /**
     * A new request to open an FYI arrived (e.g. from a push notice).
     */
    void updateArrived(Bundle extras);

    View contentView();

    /**
     * The id of the FYI to expand, or null.
     */
    String fyiIdToExpand();

    int listId();

    ScrollControlListView listView();
}
