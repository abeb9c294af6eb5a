package cylerel.activity.contractdetails2;

import android.app.Activity;

import control.Record;

/**
 * What a contract details section (BaseCdSectionWrapper) gets from its screen: the activity, the
 * contract's record and the subscription that keeps the sections' market data.
 */
public interface ICdSectionHelper {
    Activity activity();

    Record record();

    ISectionsSubscription getSubscription();

    /** The screen's title, which a section's more page takes as its own. */
    CharSequence headerTitle();

    /** Keeps the sections' market data. */
    interface ISectionsSubscription {
        /** The section's flags changed with its expanded state: asks for them again. */
        void resubscribeOnExpandedStateChange(BaseCdSectionWrapper section);

        /** The web app subscription of a web app section, made on first use. */
        cylerel.activity.melneno.restapiwebapp.RestWebAppSectionSubscription getRestApiWebappSubscription(cylerel.shared.persistent.CdSectionWrapperId section);

        /** The contract's live orders, for the orders section. */
        cylerel.shared.activity.liveorders.ContractLiveOrdersTableModel model();
    }
}
