package cylerel.activity.portfolio;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.connection.util.BaseUtils;

import control.Control;

import cylerel.activity.liveorders.OrdersFragment;
import cylerel.activity.melneno.restapiwebapp.balances.BalancesContainerFragment;
import cylerel.activity.melneno.restapiwebapp.lens.fin.FinLensContainerFragment;
import cylerel.app.R;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The pages of the portfolio screen, in tab order, with the same symbols as PortfolioPageNames.
 * A page is shown when the system enables it (its screen exists and the features allow it) and
 * the user has not turned it off in the tabs editor; the user's choice is kept in the
 * "portfolio_pages" preferences. A page with no screen (the options and impact lens pages) is not
 * system-enabled.
 */
public enum PortfolioPages {
    POSITIONS("P", R.string.POSITIONS) {
        @Override
        public boolean systemEnabled() {
            return true;
        }

        @Override
        public Fragment createFragment() {
            return new PortfolioFragment();
        }
    },
    OPTIONS("O", R.string.OPTIONS),
    ORDERS("OR", R.string.ORDERS) {
        @Override
        public boolean systemEnabled() {
            return true;
        }

        @Override
        public Fragment createFragment() {
            return new OrdersFragment();
        }
    },
    IMPACT_LENS("I", R.string.IMPACT_LENS),
    FIN_LENS("F", R.string.FIN_LENS) {
        @Override
        public boolean systemEnabled() {
            return Control.instance().allowedFeatures().allowFinLens();
        }

        @Override
        public Fragment createFragment() {
            return new FinLensContainerFragment();
        }
    },
    BALANCES("B", R.string.BALANCES) {
        @Override
        public boolean systemEnabled() {
            return true;
        }

        @Override
        public Fragment createFragment() {
            return new BalancesContainerFragment();
        }
    };

    private static final String PREFS_NAME = "portfolio_pages";

    private final String m_symbol;
    private final int m_titleId;
    private volatile String m_count;

    PortfolioPages(String symbol, int titleId) {
        m_symbol = symbol;
        m_titleId = titleId;
    }

    public String symbol() {
        return m_symbol;
    }

    public String title() {
        return L.getString(m_titleId);
    }

    /**
     * The counter shown on the page's tab (e.g. the number of working orders); null for none.
     */
    public String count() {
        return m_count;
    }

    public void count(String count) {
        m_count = count;
    }

    /**
     * Whether the page can be shown at all in this build and session.
     */
    public boolean systemEnabled() {
        return false;
    }

    /**
     * The page's screen, made when its tab is first shown; null while the page has none.
     */
    public Fragment createFragment() {
        return null;
    }

    /**
     * Whether the user keeps the page on; on by default.
     */
    public boolean userEnabled() {
        return prefs().getBoolean(m_symbol, true);
    }

    public void userEnabled(boolean enabled) {
        prefs().edit().putBoolean(m_symbol, enabled).apply();
    }

    /**
     * Pages are marked new when they are introduced; no page is new now.
     */
    public boolean hasNewBadge() {
        return false;
    }

    public void markNewBadgeAsShown() {
    }

    /**
     * Returns null when no page has the given symbol.
     */
    public static PortfolioPages bySymbol(String symbol) {
        for (PortfolioPages page : values()) {
            if (BaseUtils.equals(symbol, page.symbol())) {
                return page;
            }
        }
        return null;
    }

    /**
     * Whether the page is shown: enabled by the system and by the user.
     */
    public static boolean pageEnabled(PortfolioPages page) {
        return page.systemEnabled() && page.userEnabled();
    }

    public static Stream<PortfolioPages> systemEnabledPages() {
        return Stream.of(values()).filter(PortfolioPages::systemEnabled);
    }

    /**
     * The pages shown as tabs, in tab order.
     */
    public static List<PortfolioPages> enabledPages() {
        final List<PortfolioPages> pages = new ArrayList<>();
        for (PortfolioPages page : values()) {
            if (pageEnabled(page)) {
                pages.add(page);
            }
        }
        return pages;
    }

    private static SharedPreferences prefs() {
        return SharedFactory.getTwsApp().instance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
