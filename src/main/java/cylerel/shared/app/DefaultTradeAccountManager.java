package cylerel.shared.app;

import account.Account;
import account.AllocationDataHolder;

import orders.OrderRulesResponse;

import utils.Optional;

/**
 * The account an order goes to by default: the one the server names in the order rules of the
 * contract (among the accounts the rules allow).
 */
public final class DefaultTradeAccountManager {
    private static final DefaultTradeAccountManager s_instance = new DefaultTradeAccountManager();

    private DefaultTradeAccountManager() {
    }

    public static Optional<DefaultTradeAccountManager> instance() {
        return Optional.of(s_instance);
    }

    /** The default account of these rules, if they name one that the user has. */
    public Optional<DefaultTradeAccountData> getDefaultAccountData(Optional<OrderRulesResponse> rules) {
        return rules.map(OrderRulesResponse::defaultAccount)
                .map(AllocationDataHolder::findAccountByAllocId)
                .map(DefaultTradeAccountData::new);
    }

    /** A default account. */
    public static final class DefaultTradeAccountData {
        private final Account m_account;

        public DefaultTradeAccountData(Account account) {
            m_account = account;
        }

        public Account account() {
            return m_account;
        }
    }
}
