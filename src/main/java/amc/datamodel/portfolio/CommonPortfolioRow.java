/*
 * Shared portfolio row behaviour that turns the row's Position into display text and field values
 * and decides whether the row can be expanded or clicked. The description is built lazily and
 * cached once it carries an exchange suffix. Field values come from the position first and then
 * from its underlying record.
 */
package amc.datamodel.portfolio;

import amc.table.BaseQuotesTableRow;
import amc.table.BaseTableRow;

import android.content.Context;

import com.connection.util.BaseUtils;

import contract.SecType;

import control.AbstractRecord;
import control.Control;
import control.SharedAbstractRecordData;

import cylerel.shared.columnchooser.FixFieldDataProviderParams;
import cylerel.shared.interfaces.IFixFieldDataProvider;
import cylerel.shared.util.BaseUIUtil;

import portfolio.IPortfolioRow;
import portfolio.Position;

/**
 * base class for portfolio row
 */
public abstract class CommonPortfolioRow extends BaseTableRow implements IPortfolioRow,
		IFixFieldDataProvider {
	
	/**
	 * Cache of description@exchange; it is set only when both parts are non-empty, so rows without
	 * an exchange recompute their description on each call.
	 */
	public String m_descriptionAndExchange;

	@Override
	public String getDescription() {
		if (!BaseUtils.isNull(m_descriptionAndExchange)) {
			return m_descriptionAndExchange;
		}

		final SecType secType = secType();
		final Position position = position();
		// Without futures disambiguation, with no sec type, or for a sec type that needs the
		// company shown, the second contract description is returned without an exchange.
		if (!Control.instance().allowedFeatures().allowFuturesDisambiguation() || secType == null || BaseQuotesTableRow.requiredCompany(secType.key())) {
			return position.contractDescription2();
		}

		// Falls back to the first description when the second is empty; e.g. description "ABC"
		// with directed exchange "XYZ" gives "ABC@XYZ".
		String description = position.contractDescription2();
		if (BaseUtils.isNull(description)) {
			description = position.contractDescription();
		}

		if (BaseUtils.isNull(description)) {
			return description;
		}

		String exchange;
		// Cash rows get an empty exchange and so return the bare description; otherwise a directed
		// exchange takes precedence over the exchange or listing exchange.
		if (secType == SecType.CASH) {
			exchange = "";
		} else if (BaseUtils.isNull(position.directedExchange())) {
			exchange = SharedAbstractRecordData.getExchangeOrListingExchange(position.exch(),
					position.listingExchange());
		} else {
			exchange = position.directedExchange();
		}
		if (BaseUtils.isNull(exchange)) {
			return description;
		}

		m_descriptionAndExchange = description + "@" + exchange;
		return m_descriptionAndExchange;
	}
	
	@Override
	public CharSequence getExchangeForDisplay(Context context) {
        Position position = position();
        if (position != null) {
            return BaseUIUtil.getExchangeForDisplay(context, position);
        }
        return BaseUIUtil.getExchangeForDisplay(context, (SecType)null, null, null, null);

	}

	@Override
	public String getFixValue(int fid, FixFieldDataProviderParams providerParams) {
		String res = null;
		// Reads the tag from the position, then from its record if the position has no value;
		// without a position the result is null.
		Position position = position();
		if (position != null) {
			res = position.getStringValue(fid);
		}

		if (BaseUtils.isNull(res) && position != null) {
			AbstractRecord record = position.record();
			if (record != null) {
				res = record.getValueByFixTag(fid);
			}
		}
		return res;
	}

	@Override
	public boolean couldBeExpanded() {
		// Cash rows never expand because of the final !isCashRow(); other rows need the base
		// permission, a non-fund sec type, and a position that is neither the total cash position
		// nor a cash header.
		return super.couldBeExpanded() &&
				!SecType.isFund(secType()) &&
				(Control.instance().allowedFeatures().allowFXConversion() || !isCashRow()) &&
				(position() == null || (!position().isTotalCashPosition() && !position().isCashHeaderRow())) &&
				!isCashRow();
	}

	public static boolean restrictClickOnRow(CommonPortfolioRow row) {
		// Clicks are blocked for null rows, cash rows when FX conversion is off, total cash and
		// cash header positions, expanded cash rows, and non-cash rows whose position has an
		// unknown sec type.
		return row == null ||
				(!Control.instance().allowedFeatures().allowFXConversion() && row.isCashRow()) ||
				(row.position() != null && (row.position().isTotalCashPosition() || row.position().isCashHeaderRow())) ||
				(row.isCashRow() && row.expanded()) ||
				(!row.isCashRow() && row.position() != null && SecType.isUnknown(row.position().secType()));
	}
}
