/*
 * The subscription is made with the page index from the fragment's arguments, 0 when there is
 * none. On each resume showPage rebuilds both the tabs and the rows from the subscription's pages
 * and records. Selecting a tab passes its position to the subscription, but not while showPage is
 * adding tabs. Rows are tagged with their contract's conidExch, so updateRow can find and refresh
 * one row without a rebuild. A tap on a row starts the details activity for that row's record.
 */
package cylerel.activity.quotes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import control.Record;

import cylerel.activity.base.BaseFragment;
import cylerel.activity.main.RootContainerActivity;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.QuotePagePersistentItem;

/**
 * The watchlists root page (ImpactQuotesFragment in Impact builds): a tab for each stored
 * watchlist, opening on the page whose index the argument "cylerel.form.quotes.id_or_name" gives,
 * and a row for each contract of the shown one with its symbol and last price. A tap on a row
 * opens the contract's details.
 */
public class QuotesFragment extends BaseFragment<QuotesSubscription> implements RootContainerActivity.IRootContainerFragment {
    /**
     * Read as an int page index, although the key names an id or name.
     */
    public static final String PAGE_INDEX_EXTRA = "cylerel.form.quotes.id_or_name";

    private TabLayout m_tabs;
    private LinearLayout m_rows;
    /**
     * True while showPage adds tabs: adding a selected tab fires onTabSelected, and this flag
     * stops that selection from being sent back to the subscription.
     */
    private boolean m_showing;

    @Override
    public QuotesSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        final Bundle args = getArguments();
        // Missing arguments or a missing extra both open page 0.
        return new QuotesSubscription(key, args != null ? args.getInt(PAGE_INDEX_EXTRA, 0) : 0);
    }

    @Override
    public String getTitle() {
        return L.getString(R.string.WATCHLISTS);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.quotes_page, container, false);
        m_tabs = view.findViewById(R.id.quotes_tabs);
        m_rows = view.findViewById(R.id.quotes_rows);
        m_tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final QuotesSubscription subscription = getSubscription();
                if (!m_showing && subscription != null) {
                    // The index change is posted, so it runs after the TabLayout has finished the
                    // selection.
                    m_tabs.post(() -> subscription.pageIndex(tab.getPosition()));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return view;
    }

    /** A watchlist link while the page shows: the pages are loaded again, showing the link's one. */
    @Override
    public boolean reconfigureIfNeeded(FragmentActivity activity, Bundle args) {
        final QuotesSubscription subscription = getSubscription();
        if (subscription != null) {
            // Arguments without the extra keep the current page index.
            subscription.pageIndex(args != null ? args.getInt(PAGE_INDEX_EXTRA, subscription.pageIndex()) : subscription.pageIndex());
        }
        return true;
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        // The page is rebuilt on every resume, so changes made elsewhere show on return.
        showPage();
    }

    /** Shows the subscription's pages and a row for each contract of the shown page. */
    void showPage() {
        final QuotesSubscription subscription = getSubscription();
        // Before the view exists, or without a subscription, nothing is shown.
        if (m_tabs == null || subscription == null) {
            return;
        }
        m_showing = true;
        m_tabs.removeAllTabs();
        int index = 0;
        for (QuotePagePersistentItem page : subscription.pages()) {
            // The tab whose position equals the subscription's index is added as selected; with
            // index 2 the third tab is selected.
            m_tabs.addTab(m_tabs.newTab().setText(page.name()), index++ == subscription.pageIndex());
        }
        m_showing = false;
        // Rows are rebuilt for the records of the shown page.
        m_rows.removeAllViews();
        for (Record record : subscription.records()) {
            final View row = getLayoutInflater().inflate(R.layout.quotes_row, m_rows, false);
            // The contract tag is how updateRow finds this row later.
            row.setTag(record.conidExch());
            row.setOnClickListener(v -> openContractDetails(record));
            m_rows.addView(row);
            // Fills the new row with the record's current values.
            updateRow(record);
        }
    }

    /** Shows the record's symbol and last price in its row. */
    void updateRow(Record record) {
        // Before the view exists, or for a record with no row, nothing is updated.
        final View row = m_rows != null ? m_rows.findViewWithTag(record.conidExch()) : null;
        if (row != null) {
            ((TextView) row.findViewById(R.id.quote_symbol)).setText(record.underlying());
            ((TextView) row.findViewById(R.id.quote_last)).setText(record.lastPrice());
        }
    }

    private void openContractDetails(Record record) {
        // The details activity class comes from the class provider, and the record is passed as a
        // parcelable extra.
        final Intent intent = new Intent(getActivity(), SharedFactory.getClassProvider().getContractDetailsActivity());
        intent.putExtra("cylerel.contractdetails.data", ContractSelectedParcelable.createFromRecord(record));
        startActivity(intent);
    }
}
