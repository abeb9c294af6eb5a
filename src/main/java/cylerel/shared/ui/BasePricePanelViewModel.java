package cylerel.shared.ui;

import android.view.View;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import control.Record;

import cylerel.shared.util.BaseUIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A price panel over a record: the views that show the last price, the change and the change in
 * percent. Subclasses name those views; updateFromRecord fills them from the record on the UI
 * thread, colouring the change by its sign.
 */
public abstract class BasePricePanelViewModel {
    private final View m_root;

    public BasePricePanelViewModel(View root) {
        m_root = root;
    }

    public View root() {
        return m_root;
    }

    /** The views showing the last price. */
    public abstract List getPricesFields();

    /** The views showing the change. */
    public abstract List getChangePriceFields();

    /** The views showing the change in percent. */
    public abstract List getChangePercentFields();

    /** The view as a one-item list; an empty list for null. */
    public static List fieldsAsList(TextView tv) {
        return tv == null ? Collections.emptyList() : new ArrayList<>(Collections.singletonList(tv));
    }

    public void setChangeText(TextView tv, CharSequence text) {
        tv.setText(text);
        tv.setTextColor(BaseUIUtil.getMarketTextColor(text == null ? null : text.toString(), tv.getContext()));
    }

    public void setChangPercentText(TextView tv, CharSequence text) {
        tv.setText(text);
        tv.setTextColor(BaseUIUtil.getMarketTextColor(text == null ? null : text.toString(), tv.getContext()));
    }

    /** Shows the last price, or the close while there is no last price. */
    public void setPriceText(Record record, int renderingHints) {
        String price = BaseUtils.isNotNull(record.lastPrice()) ? record.lastPrice() : record.close();
        for (Object tv : getPricesFields()) {
            ((TextView) tv).setText(BaseUtils.notNull(price));
        }
    }

    /** Fills the price and change views from the record. */
    public void updateTexts(Record record, int renderingHints) {
        setPriceText(record, renderingHints);
        for (Object tv : getChangePriceFields()) {
            setChangeText((TextView) tv, record.changePriceFormatted());
        }
        for (Object tv : getChangePercentFields()) {
            setChangPercentText((TextView) tv, record.changePercent());
        }
    }

    /** Updates the panel from the record on the UI thread. */
    public void updateFromRecord(Record record) {
        BaseUIUtil.invokeInUiThreadIfNeeded(() -> updateTexts(record, record.priceRenderingHint()));
    }

    public String loggerName() {
        return getClass().getSimpleName();
    }
}
