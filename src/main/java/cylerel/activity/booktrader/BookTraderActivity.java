/*
 * Hosts the book trader ladder. On creation it reuses the subscription that locateSubscription
 * finds, or builds one for the contract named in the start intent, and hands it with the layout
 * and inflater to BookTraderActLogic. The table is bound to that logic on resume and unbound on
 * pause, so rows reach the views only while the screen is in the foreground. The page
 * configuration menu holds a single action, which closes the dialog and opens the working orders.
 */
package cylerel.activity.booktrader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cylerel.activity.base.BaseActivity;
import cylerel.app.R;
import cylerel.shared.activity.booktrader.BookTraderActLogic;
import cylerel.shared.activity.booktrader.IBookTraderProvider;

/**
 * The BookTrader screen: the ladder of the contract ("cylerel.activity.conidExchange") with the
 * depth's bid and ask sizes by price; the post-trade screen starts it with its own arguments.
 */
public class BookTraderActivity extends BaseActivity<BookTraderSubscription> implements IBookTraderProvider,
        cylerel.shared.activity.configmenu.IPageConfigurable {
    private BookTraderSubscription m_subscription;
    private BookTraderActLogic m_actLogic;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(R.layout.book_trader);
        // A subscription found here is reused along with the depth state it holds. Only when the
        // lookup returns null is a new one built, keyed by createSubscriptionKey, for the
        // conidExchange extra.
        m_subscription = (BookTraderSubscription) locateSubscription();
        if (m_subscription == null) {
            m_subscription = new BookTraderSubscription(createSubscriptionKey(),
                    getIntent().getStringExtra("cylerel.activity.conidExchange"));
        }
        // The logic is built only after m_subscription is set, because it takes the subscription
        // as an argument. onResumeGuarded and the menu action both use m_actLogic, so this must
        // run first.
        m_actLogic = new BookTraderActLogic(this, contentView(), getLayoutInflater(), m_subscription);
    }

    @Override
    public BookTraderSubscription getSubscription() {
        return m_subscription;
    }

    public BookTraderActLogic actLogic() {
        return m_actLogic;
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        m_actLogic.bindTable();
    }

    @Override
    public void onPauseGuarded() {
        // The table is unbound before the base pause runs, the reverse of the order used on
        // resume.
        m_actLogic.unbindTable();
        super.onPauseGuarded();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void startActivityRWMode(Intent intent) {
        roRwSwitchLogic().startActivityRwMode(intent);
    }

    /** The title bar's three dots: the contract's working orders on the Orders page (BookTraderActLogic.openLiveOrders). */
    @Override
    public java.util.List<?> configItemsList() {
        return java.util.Collections.singletonList(new cylerel.shared.activity.configmenu.PageConfigContext(R.string.ORDERS,
                cylerel.shared.activity.configmenu.PageConfigContext.PageConfigType.ACTION, () -> {
                    dismissPageConfigurationDialog();
                    m_actLogic.openLiveOrders();
                }, null, "LiveOrders"));
    }
}
