package cylerel.activity.portfolio;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import cylerel.activity.melneno.restapiwebapp.common.BaseContainerForWebAppWithAccountSelector;
import cylerel.shared.activity.configmenu.IPageConfigurable;
import cylerel.shared.activity.configmenu.PageConfigContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The portfolio pages of a BasePortfolioContainerFragment's pager, one fragment per page. A page
 * keeps its item id (the page's ordinal) when the set of pages changes, so its fragment survives
 * a tabs refresh.
 */
public class PagerAdapter extends FragmentStateAdapter {

    private final Fragment m_host;
    private final PortfolioPages[] m_pages;

    public PagerAdapter(Fragment host, List<PortfolioPages> pages) {
        super(host);
        m_host = host;
        m_pages = pages.toArray(new PortfolioPages[0]);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        final Fragment fragment = m_pages[position].createFragment();
        // each page its own copy of the container's arguments (a web page container needs some)
        fragment.setArguments(m_host.getArguments() != null ? new android.os.Bundle(m_host.getArguments()) : new android.os.Bundle());
        return fragment;
    }

    @Override
    public int getItemCount() {
        return m_pages.length;
    }

    @Override
    public long getItemId(int position) {
        return m_pages[position].ordinal();
    }

    @Override
    public boolean containsItem(long itemId) {
        for (PortfolioPages page : m_pages) {
            if (page.ordinal() == itemId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The page at the position; throws ArrayIndexOutOfBoundsException for a position with no
     * page.
     */
    public PortfolioPages page(int position) {
        return m_pages[position];
    }

    /**
     * The position of the page with the symbol; -1 when it is not shown.
     */
    public int pageIndex(String symbol) {
        for (int i = 0; i < m_pages.length; i++) {
            if (m_pages[i].symbol().equals(symbol)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The page's fragment once the pager has made it, else null.
     */
    public Fragment fragment(int position) {
        if (position < 0 || position >= m_pages.length || !m_host.isAdded()) {
            return null;
        }
        // FragmentStateAdapter adds each page's fragment with the tag "f" + its item id.
        return m_host.getChildFragmentManager().findFragmentByTag("f" + getItemId(position));
    }

    public String getPageTitle(int position) {
        return m_pages[position].title();
    }

    /**
     * The tab's spoken description: the title, and the counter when there is one.
     */
    public String getPageContentDescription(int position) {
        final PortfolioPages page = m_pages[position];
        final String count = page.count();
        return count == null || count.isEmpty() ? page.title() : page.title() + " " + count;
    }

    public boolean hasNewBadge(int position) {
        return m_pages[position].hasNewBadge();
    }

    public void markNewBadgeAsShown(int position) {
        m_pages[position].markNewBadgeAsShown();
    }

    /**
     * The counter text of the page's tab; null for none.
     */
    public String count(int position) {
        return m_pages[position].count();
    }

    public boolean configItemsPresent(int position) {
        final Fragment fragment = fragment(position);
        return fragment instanceof IPageConfigurable && ((IPageConfigurable) fragment).configItemsPresent();
    }

    /**
     * The config menu items of the page's fragment; empty when it has none.
     */
    public List<PageConfigContext> getConfigItemsList(int position) {
        final List<PageConfigContext> items = new ArrayList<>();
        final Fragment fragment = fragment(position);
        if (fragment instanceof IPageConfigurable) {
            final List<?> pageItems = ((IPageConfigurable) fragment).configItemsList();
            if (pageItems != null) {
                for (Object item : pageItems) {
                    if (item instanceof PageConfigContext) {
                        items.add((PageConfigContext) item);
                    }
                }
            }
        }
        return items;
    }

    public boolean supportsBottomSheetConfigMenu(int position) {
        final Fragment fragment = fragment(position);
        return fragment instanceof BaseContainerForWebAppWithAccountSelector
                && ((BaseContainerForWebAppWithAccountSelector<?>) fragment).supportsBottomSheetConfigMenu();
    }
}
