package cylerel.activity.converter;

import cylerel.shared.activity.base.BaseSubscription;

/**
 * Base of the currency converter subscriptions, which load the account's currency balances for a
 * conversion; the screens learn about the loaded data through the listeners below.
 */
public abstract class BaseConverterSubscription extends BaseSubscription {

    public BaseConverterSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    /**
     * Told when the list of currencies that can be converted has arrived.
     */
    public interface CurrencyPairListener {
        void receivedCurrencies();
    }

    /**
     * Told when the balances of the chosen currency pair have arrived.
     */
    public interface CurrencyPairDataListener {
        void onCurrencyPairData();
    }
}
