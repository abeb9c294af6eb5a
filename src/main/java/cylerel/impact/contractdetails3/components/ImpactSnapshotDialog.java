/*
 * A market-data snapshot dialog that uses the impact layout and reads the trading currency from
 * the dialog bundle. Tapping the refresh text subscribes to snapshot market data again. The last,
 * bid and ask values are shown as "price x size", with a currency prefix, in left-to-right
 * locales. In RTL locales they are shown as "size x price" with no prefix, forced into
 * left-to-right direction so that the reversed order survives bidi layout. createImpactDialog is a
 * plain factory for this dialog.
 */
package cylerel.impact.contractdetails3.components;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import control.Record;

import cylerel.app.R;
import cylerel.shared.activity.contractdetails.SnapshotDialog;
import cylerel.shared.activity.orders.OrderUtils;
import cylerel.shared.i18n.L;
import cylerel.shared.util.BaseUIUtil;

public class ImpactSnapshotDialog extends SnapshotDialog {
    final public String m_tradingCurrency;
    final public View m_bidAskSeparator;

    public ImpactSnapshotDialog(Activity activity, Bundle bundle) {
        super(activity, bundle);

        // The bundle may lack this key, so the currency can be null; every use passes the prefix
        // through BaseUtils.notNull.
        m_tradingCurrency = bundle.getString("cylerel.order.rule.trading.currency");
        refreshText().setOnClickListener(v -> subscribeForSnapshotMktData());
        // Looked up after super has built the content view, and toggled in updateBidAskInt.
        m_bidAskSeparator = contentView().findViewById(R.id.bid_ask_separator);
    }

    @Override
    public View initAndCreateLayout() {
        return getLayoutInflater().inflate(R.layout.impact_vendor_rule_market_data, null);
    }

    @Override
    public void updateLastPrice(Record record) {
        final String lastPrice = record.lastPrice();
        final String lastSize = record.lastSize();
        CharSequence result = "";
        // The result stays empty only when both price and size are missing. For example, price
        // "12.5" with size "100" gives the currency prefix plus "12.5 x 100" in LTR locales and
        // "100 x 12.5" in RTL locales.
        if (BaseUtils.isNotNull(lastPrice) || BaseUtils.isNotNull(lastSize)) {
            if (!BaseUIUtil.isInRtl()) {
                result = String.format("%s x %s",
                        BaseUtils.notNull(OrderUtils.getCurrencyPrefixIfNeeded(m_tradingCurrency)) + BaseUtils.notNull(lastPrice),
                        BaseUtils.notNull(lastSize));
            } else {
                result = BaseUIUtil.forceLTRTextDirection(String.format("%s x %s",
                        BaseUtils.notNull(lastSize),
                        BaseUtils.notNull(lastPrice)));
            }
        }
        lastPrice().setText(result);
    }

    @Override
    public void updateBidAskInt(boolean useBidAskTitles, boolean useLongNames) {
        super.updateBidAskInt(useBidAskTitles, useLongNames);
        // The separator follows the bid/ask titles, so it is hidden whenever the titles are
        // hidden.
        BaseUIUtil.visibleOrGone(m_bidAskSeparator, useBidAskTitles);
    }

    @Override
    public CharSequence bidSizeXPrice(final boolean show, final  String bidSize, final  String bidPrice)
    {
        CharSequence result = "";
        // When show is false, an empty string is returned so that the side is blanked.
        if (show)
        {
            if (!BaseUIUtil.isInRtl())
            {
                result = String.format("%s x %s",
                        BaseUtils.notNull(OrderUtils.getCurrencyPrefixIfNeeded(m_tradingCurrency)) + BaseUtils.notNull(bidPrice),
                        BaseUtils.notNull(bidSize));
            } else
            {
                result = BaseUIUtil.forceLTRTextDirection(String.format("%s x %s",
                        BaseUtils.notNull(bidSize),
                        BaseUtils.notNull(bidPrice)));
            }
        }
        return result;
    }

    @Override
    public CharSequence askPriceXSize(final boolean show, final  String askPrice, final  String askSize)
    {
        CharSequence result = "";
        // Mirrors bidSizeXPrice: price then size with a currency prefix in LTR locales, and size
        // then price with no prefix in RTL locales.
        if (show)
        {
            if (!BaseUIUtil.isInRtl())
            {
                result = String.format("%s x %s",
                        BaseUtils.notNull(OrderUtils.getCurrencyPrefixIfNeeded(m_tradingCurrency)) + BaseUtils.notNull(askPrice),
                        BaseUtils.notNull(askSize));
            } else
            {
                result = BaseUIUtil.forceLTRTextDirection(String.format("%s x %s",
                        BaseUtils.notNull(askSize),
                        BaseUtils.notNull(askPrice)));
            }
        }
        return result;
    }

    @Override
    public void updateDescription(TextView description) {
        // The short symbol is forced left-to-right before it goes into the localized title.
        description.setText(L.getString(R.string.IMPACT_SNAPSHOT_DIALOG_TITLE, BaseUIUtil.forceLTRTextDirection(contractRecord().getShortSymbol())));
    }

    static public Dialog createImpactDialog(Activity activity, Bundle bundle) {
        return new ImpactSnapshotDialog(activity, bundle);
    }
}
