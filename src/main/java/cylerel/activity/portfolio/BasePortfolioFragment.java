package cylerel.activity.portfolio;

import android.app.Activity;

import cylerel.activity.base.BaseFragment;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.configmenu.IPageConfigurable;
import cylerel.shared.interfaces.SharedBaseActivityLogic;
import cylerel.shared.ui.component.VerticalEllipsisForConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the portfolio pages that list positions; the container's config menu header acts on
 * the page shown.
 */
public abstract class BasePortfolioFragment extends BaseFragment<BaseSubscription> implements IPageConfigurable {

    /** The page has no menu items of its own: the container adds its header and manage items. */
    @Override
    public List<?> configItemsList() {
        return new ArrayList<>();
    }

    /** The page offers the container's config menu. */
    @Override
    public boolean configItemsPresent() {
        return true;
    }

    /** The page is shown: the title bar's three dots show when the screen offers its menu. */
    protected void showConfigMenuIcon() {
        final Activity activity = getActivity();
        if (activity != null) {
            VerticalEllipsisForConfig.showHidePageConfigurationIcon(activity.getWindow().getDecorView(),
                    SharedBaseActivityLogic.isPageConfigurable(activity));
        }
    }
}
