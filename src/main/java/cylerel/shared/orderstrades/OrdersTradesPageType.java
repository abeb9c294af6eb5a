/*
 * Lists the pages of the orders and trades screen. Each page has a title, a code name equal to its
 * constant name, and an enabled check that is evaluated live against account, feature and
 * permission state. A page is shown when it is enabled, and pages that reject filtering drop out
 * while a filter is on. Every position and lookup method walks valuesInOrder, which follows the
 * user's saved page list when one exists and declaration order otherwise. Indexes therefore depend
 * on current settings and account state at each call. byCodeName alone walks every constant,
 * hidden ones included.
 */
package cylerel.shared.orderstrades;

import account.Account;

import com.ib.ibkey.model.IbKeyBaseTransactionModel;

import control.AllowedFeatures;
import control.Control;

import cylerel.ibkey.model.IBKeyPlatformAccessor;
import cylerel.shared.R;
import cylerel.shared.app.BaseClient;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.IUserPersistentStorage;
import cylerel.shared.persistent.UserPersistentStorage;
import cylerel.shared.recurringinvestment.RecurringInvestmentManager;
import cylerel.shared.uar.UARDataManager;
import cylerel.shared.uar.UserAccessRight;
import cylerel.shared.ui.manageitems.ManageableItemConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum OrdersTradesPageType {
    // Note! order is important
    ORDERS {
        @Override
        public String title() {
            return L.getString(R.string.ORDERS);
        }

        @Override
        public String codeName() {
            return "ORDERS";
        }

        @Override
        public boolean enabled() {
            return true;
        }
    },
    TRADES {
        @Override
        public String title() {
            return L.getString(R.string.TRADES);
        }

        @Override
        public String codeName() {
            return "TRADES";
        }

        @Override
        public boolean enabled() {
            return true;
        }
    },
    TRANSACTIONS {
        @Override
        public String title() {
            return L.getString(R.string.TRANSFERS);
        }

        @Override
        public boolean enabled() {
            // All four checks must pass: the feature flag, a paid user, not a production-like
            // paper account, and the position-transfers access right.
            return Control.instance().allowedFeatures().allowTransactionsWebAppTab()
                    && BaseClient.instance().isPaidUser()
                    && !Control.instance().userAccountTypes().isProdLikePaperAccount()
                    && UARDataManager.INSTANCE.checkPermission(UserAccessRight.POSITION_TRANSFERS);
        }

        @Override
        public boolean allowedWithFilter() {
            return false;
        }

        @Override
        public String codeName() {
            return "TRANSACTIONS";
        }
    },
    RECURRING {
        @Override
        public String title() {
            return L.getString(R.string.RECURRING);
        }

        @Override
        public boolean enabled() {
            final Account account = Control.instance().account();
            // && binds tighter than ||. With an account set, the page shows when an all-accounts
            // selection is eligible overall, or when the current account itself is eligible.
            return account != null && (account.isAll() && RecurringInvestmentManager.instance().isEligibleForRecurringInvestments()
                                        || RecurringInvestmentManager.instance().isCurrentAccountEligibleForRecurringInvestments());
        }

        @Override
        public String codeName() {
            return "RECURRING";
        }
    },
    CARBON_TRANSACTIONS {
        @Override
        public String title() {
            return L.getString(R.string.CO2);
        }

        @Override
        public boolean enabled() {
            final Account account = Control.instance().account();
            return AllowedFeatures.allowCarbonOffsets()
                    && account != null
                    && account.supportsCarbonOffsets()
                    ;
        }

        @Override
        public boolean allowedWithFilter() {
            return false;
        }

        @Override
        public String codeName() {
            return "CARBON_TRANSACTIONS";
        }
    },
    DIRECT_DEBITS {
        @Override
        public String title() {
            return L.getString(R.string.IBKEY_DIRECTDEBIT_TITLE);
        }

        @Override
        public boolean enabled() {
            // A new accessor is built on each call. This check and the CHECK_HISTORY check differ
            // only in which AllowedFeatures method they call.
            final IBKeyPlatformAccessor accessor = new IBKeyPlatformAccessor(SharedFactory.getTwsApp().instance());
            return AllowedFeatures.allowIbKeyDirectDebit(IbKeyBaseTransactionModel.moreLogs(), accessor);
        }

        @Override
        public boolean allowedWithFilter() {
            return false;
        }

        @Override
        public String codeName() {
            return "DIRECT_DEBITS";
        }
    },
    CHECK_HISTORY {
        @Override
        public String title() {
            return L.getString(R.string.IBKEY_DIRECTDEBIT_TITLE_CHECK_2);
        }

        @Override
        public boolean enabled() {
            final IBKeyPlatformAccessor accessor = new IBKeyPlatformAccessor(SharedFactory.getTwsApp().instance());
            return AllowedFeatures.allowIbKeyDepositCheck(IbKeyBaseTransactionModel.moreLogs(), accessor);
        }

        @Override
        public boolean allowedWithFilter() {
            return false;
        }

        @Override
        public String codeName() {
            return "CHECK_HISTORY";
        }
    };

    private static final String DELIMITER = ",";
    public abstract String title();

    /**
     * Example: an enabled TRANSACTIONS gives true with the filter off and false with it on. ORDERS
     * keeps the default allowedWithFilter and gives true either way.
     */
    public boolean enabledWithFilter(boolean filterEnabled) {
        return enabled() && (allowedWithFilter() || (!filterEnabled));
    }

    /**
     * Default for pages usable while a filter is on. TRANSACTIONS, CARBON_TRANSACTIONS,
     * DIRECT_DEBITS and CHECK_HISTORY override it to false.
     */
    public boolean allowedWithFilter() {
        return true;
    }

    public abstract boolean enabled();

    public abstract String codeName();

    /**
     * Returns pages in display order. With the filter on, pages that disallow filtering are left
     * out.
     */
    public static List<OrdersTradesPageType> getPages(boolean isFilterEnabled) {
        List<OrdersTradesPageType> pages = new ArrayList<>();
        for (OrdersTradesPageType pageAfterOrder : valuesInOrder()) {
            if (pageAfterOrder.enabledWithFilter(isFilterEnabled)) {
                pages.add(pageAfterOrder);
            }
        }
        return pages;
    }

    /**
     * Counts with the filter treated as off, the same as byPosition, so every position from 0 to
     * count minus 1 resolves.
     */
    public static int pagesQty() {
        int resQty = 0;
        for (OrdersTradesPageType pageAfterOrder : valuesInOrder()) {
            if (pageAfterOrder.enabledWithFilter(false)) {
                resQty += 1;
            }
        }

        return resQty;
    }

    /**
     * pos is an index among pages enabled with the filter off, and a negative or too-large pos
     * yields null. Example: with ORDERS, TRADES and RECURRING enabled in default order, pos 2
     * gives RECURRING.
     */
    public static OrdersTradesPageType byPosition(int pos) {
        int index = -1;
        for (OrdersTradesPageType pageAfterOrder : valuesInOrder()) {
            if (pageAfterOrder.enabledWithFilter(false)) {
                index++;
                if (pos == index) {
                    return pageAfterOrder;
                }
            }
        }
        return null;
    }

    public static int resolvePageNameToIndex(String pageName) {
        return resolvePageNameToIndex(pageName, false);
    }

    // Falls back to the index of the last enabled page when the name is not found
    public static int resolvePageNameToIndex(String pageName, boolean filterModeOn) {
        // index counts the enabled pages seen so far. If no page is enabled, the method returns
        // -1.
        int index = -1;
        for (OrdersTradesPageType pageInOrder : valuesInOrder()) {
            if (pageInOrder.enabledWithFilter(filterModeOn)) {
                index++;
            } else {
                continue;
            }
            // Disabled pages are skipped before the name check, so naming one falls through to the
            // last index. Example: with ORDERS, TRADES and RECURRING enabled and TRANSACTIONS not,
            // RECURRING gives 2 and TRANSACTIONS also ends at 2. A null name never matches.
            if (pageInOrder.codeName().equals(pageName)) {
                return index;
            }
        }
        return index;
    }

    /**
     * Searches every constant, not just the visible ones, so hidden or disabled pages still
     * resolve. Unknown or null names give null.
     */
    public static OrdersTradesPageType byCodeName(String codeName) {
        for (OrdersTradesPageType ordersTradesPage : OrdersTradesPageType.values()) {
            if (ordersTradesPage.codeName().equals(codeName)) {
                return ordersTradesPage;
            }
        }
        return null;
    }

    /**
     * Counts the enabled pages before this one, so the result is where this page would sit whether
     * or not it is enabled itself. It returns -1 only when the saved order leaves the page out.
     * Example: TRADES after an enabled ORDERS gives 1.
     */
    public int position(boolean filterEnabled) {
        int position = 0;
        for (OrdersTradesPageType pageAfterOrder : valuesInOrder()) {
            if (pageAfterOrder == this) {
                return position;
            }
            if (pageAfterOrder.enabledWithFilter(filterEnabled)) {
                position++;
            }
        }

        return -1;
    }

    /**
     * Saved ids must equal codeName values, because ids that byCodeName cannot map are skipped.
     * Pages left out of the saved list are never iterated, so they never appear.
     */
    private static List<OrdersTradesPageType> valuesInOrder() {
        // Storage is read on every call, so a change to the saved page settings shows up at the
        // next lookup.
        IUserPersistentStorage userPersistentStorage = UserPersistentStorage.instance();
        if (userPersistentStorage != null) {
            ManageableItemConfig config = userPersistentStorage.manageableItemsForKey("ORDERS_TRADES_PAGES");
            if (config != null) {
                return config.getVisibleItemIdList().stream().map(OrdersTradesPageType::byCodeName).filter(page -> page != null).collect(Collectors.toList());
            }
        }

        // Uses declaration order when nothing is saved. The fixed-size list is only iterated.
        return Arrays.asList(values());
    }
}
