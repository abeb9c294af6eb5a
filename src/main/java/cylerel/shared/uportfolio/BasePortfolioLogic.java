/*
 * Base for portfolio position screens that decides which market-data fields to request for each
 * position and which portfolio capabilities the client reports. The field set combines a fixed
 * list, the subclass's column fields, feature- and build-dependent extras, and the fields contract
 * details require. It is built into m_positionDataFlags when the object is created.
 * resubscribeDataIfNeeded rebuilds it and calls the subclass's resubscribeData only when the set
 * changed and a subscription is active.
 */
package cylerel.shared.uportfolio;

import contract.ContractDetailsOpenLogic;

import control.AllowedFeatures;
import control.Control;

import java.util.Collection;

import mktdata.FlagsHolder;
import mktdata.MktDataField;

public abstract class BasePortfolioLogic {
    /**
     * Fields requested for every position regardless of columns or enabled features;
     * createPositionDataFlags starts from this set.
     */
    public static final FlagsHolder POSITION_DATA_FLAGS = new FlagsHolder(MktDataField.MARKET_DATA_AVAILABILITY,
            MktDataField.WIDE_PRICE_ATTRIBUTES, MktDataField.SYMBOL, MktDataField.CONTRACT_DESCRIPTION_1,
            MktDataField.CONTRACT_DESCRIPTION_2, MktDataField.SEC_TYPE, MktDataField.LISTING_EXCHANGE,
            MktDataField.PRICE_RENDIRING_HINT, MktDataField.AVAILABLE_CHART_PERIODS, MktDataField.COMBO_CAPABILITIES,
            MktDataField.COMPLIANCE_ANNOTATION, MktDataField.UNDERLYING_CONID, MktDataField.ULTIMATE_UNDERLYING_CONID,
            MktDataField.EXTERNAL_POSITION_HOLDER, MktDataField.CONTRACT_CLARIFICATION_TYPE, MktDataField.CURRENCY,
            MktDataField.DIRECTED_EXCHANGE, MktDataField.CAN_BE_TRADED, MktDataField.HAS_TRADING_PERMISSION,
            MktDataField.IS_EVENT_TRADING);

    public int m_viewportPosition;
    public int m_viewportEndPosition;
    public int m_lastRequestedViewportPosition;
    public FlagsHolder m_positionDataFlags = createPositionDataFlags();

    /**
     * Final, so subclasses shape the result only by overriding buildClientPortfolioCapabilities,
     * which appends into the builder passed in.
     */
    public final String getClientPortfolioCapabilities() {
        StringBuilder clientPortfolioCapabilities = new StringBuilder();
        buildClientPortfolioCapabilities(clientPortfolioCapabilities);
        return clientPortfolioCapabilities.toString();
    }

    /**
     * Appends the cash-row, zero-position and metals-row capabilities in that order; overrides can
     * call super and then add more.
     */
    public void buildClientPortfolioCapabilities(StringBuilder clientPortfolioCapabilities) {
        UPortfolioBaseLogic.getCashRowCapability(clientPortfolioCapabilities);
        UPortfolioBaseLogic.getZeroPositionsCapability(clientPortfolioCapabilities);
        UPortfolioBaseLogic.getMetalsRowCapability(clientPortfolioCapabilities);
    }

    public FlagsHolder createPositionDataFlags() {
        FlagsHolder kset = new FlagsHolder(POSITION_DATA_FLAGS);
        kset.addAll(getColumnsMktDataField());

        AllowedFeatures allowedFeatures = Control.instance().allowedFeatures();
        if (allowedFeatures.allowPositionContext()) {
            kset.add(MktDataField.POSITION_CONTEXT);
        }
        if (allowedFeatures.allowShowPositionContext()) {
            kset.add(MktDataField.SHOW_POSITION_CONTEXT);
        }

        if (allowedFeatures.allowShowPositionValuesInBaseCurrency()) {
            kset.add(MktDataField.BASE_VALUE_CONVERSION);
        }

        // IMPACT builds also request trade eligibility and the fourth description line, along with
        // core identity fields.
        if (AllowedFeatures.impactBuild()) {
            kset.add(MktDataField.IMPACT_TRADE_ELIGIBLE);
            kset.add(MktDataField.SEC_TYPE);
            kset.add(MktDataField.SYMBOL);
            kset.add(MktDataField.CONTRACT_DESCRIPTION_1);
            kset.add(MktDataField.CONTRACT_DESCRIPTION_2);
            kset.add(MktDataField.CONTRACT_DESCRIPTION_4);
        }
        // Added last, so contract details receive their required fields whatever the columns or
        // features.
        kset.addAll(ContractDetailsOpenLogic.mandatoryDataFlags());
        return kset;
    }

    public void unbind() {
    }

    abstract public Collection getColumnsMktDataField();

    public void resubscribeDataIfNeeded() {
        FlagsHolder flags = createPositionDataFlags();
        // When the new set differs from the stored one, it is kept even without a live
        // subscription, so a later subscription uses it.
        if (MktDataField.isChanged(m_positionDataFlags, flags)) {
            m_positionDataFlags = flags;
            if (subscribed()) {
                resubscribeData();
            }
        }
    }

    abstract public boolean subscribed();

    /**
     * Resubscribe market data after the position data flags changed
     */
    abstract public void resubscribeData();

    public FlagsHolder positionDataFlags() {
        return m_positionDataFlags;
    }
}
