package cylerel.activity.portfolio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import cylerel.activity.base.BaseFragment;
import cylerel.activity.main.RootContainerActivity;
import cylerel.app.R;
import cylerel.shared.activity.configmenu.IPageConfigurable;
import cylerel.shared.persistent.Config;
import cylerel.shared.i18n.L;

import org.json.JSONException;

/**
 * The portfolio screen: the enabled portfolio pages as tabs (R.id.tabLayout) over a pager
 * (R.id.viewPager) in the layout of layoutResId(). It opens on the page named by the
 * "cylerel.activity.tabbed.page.name" argument, or on the first page.
 *
 * @param <S> type of the container's subscription
 */
public abstract class BasePortfolioContainerFragment<S extends BasePortfolioContainerSubscription> extends BaseFragment<S>
        implements IPageConfigurable, RootContainerActivity.IRootContainerFragment, IPortfolioContainer {

    /** Argument naming the page (PortfolioPages symbol) to open on. */
    public static final String PAGE_NAME_EXTRA = "cylerel.activity.tabbed.page.name";

    private ViewPager2 m_pager;
    private TabLayout m_tabs;
    private PagerAdapter m_pageAdapter;
    private TabLayoutMediator m_mediator;
    private ViewPager2.OnPageChangeCallback m_pageChangeListener;

    public abstract int layoutResId();

    public abstract TabLayoutMediator.TabConfigurationStrategy createTabsConfigurationStrategy();

    /**
     * Listens to page changes; null for none.
     */
    public ViewPager2.OnPageChangeCallback createPageChangeListener() {
        return null;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutResId(), container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        initTabs(view, false);
    }

    @Override
    public void onDestroyViewGuarded() {
        if (m_mediator != null) {
            m_mediator.detach();
            m_mediator = null;
        }
        if (m_pager != null && m_pageChangeListener != null) {
            m_pager.unregisterOnPageChangeCallback(m_pageChangeListener);
        }
        m_pager = null;
        m_tabs = null;
        m_pageAdapter = null;
        super.onDestroyViewGuarded();
    }

    /**
     * Builds the tabs from the pages enabled now. On a refresh (after the tabs editor) the page
     * shown before stays selected when it is still enabled; otherwise the page named by the
     * arguments is selected, or else the tab the user selected last (Config).
     */
    public void initTabs(View root, boolean refresh) {
        String selectedSymbol = null;
        if (refresh && m_pageAdapter != null && m_pager != null && m_pageAdapter.getItemCount() > 0) {
            selectedSymbol = m_pageAdapter.page(m_pager.getCurrentItem()).symbol();
        } else if (getArguments() != null) {
            selectedSymbol = getArguments().getString(PAGE_NAME_EXTRA);
        }
        if (selectedSymbol == null) {
            // the tab the user chose last time
            selectedSymbol = Config.INSTANCE.portfolioSelectedTabName();
        }

        if (m_mediator != null) {
            m_mediator.detach();
        }
        if (m_pager != null && m_pageChangeListener != null) {
            m_pager.unregisterOnPageChangeCallback(m_pageChangeListener);
        }

        m_pager = root.findViewById(R.id.viewPager);
        m_tabs = root.findViewById(R.id.tabLayout);
        m_pageAdapter = new PagerAdapter(this, PortfolioPages.enabledPages());
        m_pager.setAdapter(m_pageAdapter);

        if (m_pageChangeListener == null) {
            m_pageChangeListener = createPageChangeListener();
        }
        if (m_pageChangeListener != null) {
            m_pager.registerOnPageChangeCallback(m_pageChangeListener);
        }

        m_mediator = new TabLayoutMediator(m_tabs, m_pager, createTabsConfigurationStrategy());
        m_mediator.attach();

        if (!selectPage(selectedSymbol, false)
                && !selectPage(getArguments() != null ? getArguments().getString(PAGE_NAME_EXTRA) : null, false)) {
            selectPage(Config.INSTANCE.portfolioSelectedTabName(), false);
        }
    }

    private boolean selectPage(String symbol, boolean smoothScroll) {
        if (symbol == null || m_pageAdapter == null || m_pager == null) {
            return false;
        }
        final int index = m_pageAdapter.pageIndex(symbol);
        if (index < 0) {
            return false;
        }
        m_pager.setCurrentItem(index, smoothScroll);
        return true;
    }

    @Override
    public void switchToPortfolioPage(PortfolioPageNames pageName, boolean smoothScroll) {
        if (!selectPage(pageName.symbol(), smoothScroll)) {
            logger().warning(".switchToPortfolioPage: page is not shown: " + pageName);
        }
    }

    /**
     * Shown again by the root container: a page named in the arguments is selected in place.
     */
    @Override
    public boolean reconfigureIfNeeded(FragmentActivity activity, Bundle bundle) {
        if (bundle != null) {
            selectPage(bundle.getString(PAGE_NAME_EXTRA), false);
        }
        return true;
    }

    public ViewPager2 pager() {
        return m_pager;
    }

    public TabLayout tabs() {
        return m_tabs;
    }

    /**
     * Null until the tabs are built.
     */
    public PagerAdapter pageAdapter() {
        return m_pageAdapter;
    }

    public Fragment fragmentForPosition(int position) {
        return m_pageAdapter != null ? m_pageAdapter.fragment(position) : null;
    }

    /**
     * The page shown now when it lists positions, else null.
     */
    public BasePortfolioFragment portfolioFragment() {
        if (m_pager == null) {
            return null;
        }
        final Fragment fragment = fragmentForPosition(m_pager.getCurrentItem());
        return fragment instanceof BasePortfolioFragment ? (BasePortfolioFragment) fragment : null;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for a position with no page.
     */
    public PortfolioPages pageForPosition(int position) {
        if (m_pageAdapter == null) {
            throw new ArrayIndexOutOfBoundsException(position);
        }
        return m_pageAdapter.page(position);
    }

    /**
     * The page shown now, so that the screen reopens on it.
     */
    @Override
    public String extraDataForPersistent() {
        if (m_pageAdapter == null || m_pager == null || m_pageAdapter.getItemCount() == 0) {
            return null;
        }
        return m_pageAdapter.page(m_pager.getCurrentItem()).symbol();
    }

    public boolean supportsBottomSheetConfigMenu() {
        return false;
    }

    @Override
    public String getTitle() {
        return L.getString(R.string.PORTFOLIO);
    }
}
