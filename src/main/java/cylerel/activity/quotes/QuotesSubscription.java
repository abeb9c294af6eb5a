package cylerel.activity.quotes;

import control.Control;
import control.IRecordListener;
import control.Record;

import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.quotes.IQuotesSubscription;
import cylerel.shared.persistent.QuotePagePersistentItem;
import cylerel.shared.persistent.UserPersistentStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import amc.persistent.QuotePersistentItem;

import mktdata.FlagsHolder;
import mktdata.MktDataField;

/**
 * Subscription of the watchlists (quotes) page: the user's stored watchlists (quote pages) and
 * the market data of the shown page's contracts (symbol and last price), which it hands to the
 * bound QuotesFragment.
 */
public class QuotesSubscription extends BaseSubscription implements IQuotesSubscription {
    private static final FlagsHolder ROW_FLAGS = new FlagsHolder(MktDataField.SYMBOL, MktDataField.SEC_TYPE, MktDataField.LAST_PRICE);

    private Vector<QuotePagePersistentItem> m_pages = new Vector<>();
    private int m_pageIndex;
    private final List<Record> m_records = new ArrayList<>();
    private final IRecordListener m_listener = new IRecordListener() {
        @Override
        public FlagsHolder flags() {
            return ROW_FLAGS;
        }

        @Override
        public void onRecordChanged(Record record) {
            runOnUIThread(() -> {
                final QuotesFragment fragment = quotesFragment();
                if (fragment != null) {
                    fragment.updateRow(record);
                }
            });
        }
    };

    /**
     * @param pageIndex the position of the page shown first among the stored pages
     */
    public QuotesSubscription(SubscriptionKey key, int pageIndex) {
        super(key);
        m_pageIndex = pageIndex;
    }

    public Vector<QuotePagePersistentItem> pages() {
        return m_pages;
    }

    public int pageIndex() {
        return m_pageIndex;
    }

    /** Loads the stored pages again and shows the one at the index. */
    public void pageIndex(int pageIndex) {
        m_pageIndex = pageIndex;
        resubscribe();
    }

    /** The records of the shown page's contracts, in the page's order. */
    public synchronized List<Record> records() {
        return new ArrayList<>(m_records);
    }

    /** Loads the stored pages and subscribes the market data of the shown page's contracts. */
    @Override
    protected void onSubscribe() {
        final UserPersistentStorage storage = UserPersistentStorage.instance();
        m_pages = storage != null ? storage.quotePages() : new Vector<>();
        if (m_pageIndex < 0 || m_pageIndex >= m_pages.size()) {
            m_pageIndex = 0;
        }
        if (!m_pages.isEmpty()) {
            for (QuotePersistentItem quote : m_pages.get(m_pageIndex).quotes()) {
                m_records.add(Control.instance().getRecord(quote.conidExchObj(), null));
            }
        }
        runOnUIThread(() -> {
            final QuotesFragment fragment = quotesFragment();
            if (fragment != null) {
                fragment.showPage();
            }
        });
        for (Record record : records()) {
            record.subscribe(m_listener);
        }
    }

    @Override
    protected void onUnsubscribe() {
        for (Record record : records()) {
            record.unsubscribe(m_listener);
        }
        m_records.clear();
    }

    /**
     * The stored watchlists changed (e.g. after a sync): the pages are loaded and subscribed
     * again.
     */
    public void reLoadPages() {
        resubscribe();
    }

    private QuotesFragment quotesFragment() {
        return fragment() instanceof QuotesFragment ? (QuotesFragment) fragment() : null;
    }
}
