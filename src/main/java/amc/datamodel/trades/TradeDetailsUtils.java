/*
 * Formats a trade's amounts, time and side into display strings. The amount getters all go through
 * formatDouble, which keeps as many decimals as the value's shortest decimal form has. getSide
 * builds a "side size" label from the side character, preferring the server-formatted text for
 * investment sides.
 */
package amc.datamodel.trades;

import android.text.TextUtils;

import com.connection.util.BaseUtils;

import control.Control;
import control.Side;

import cylerel.shared.R;
import cylerel.shared.i18n.L;

import java.math.BigDecimal;
import java.util.Calendar;

import trades.Trade;

import utils.NumberUtils;
import utils.S;
import utils.TimeUtilities;

public abstract class TradeDetailsUtils {

    public static String getNetAmountStr(Trade trade) {
        return formatDouble(trade.netAmount());
    }

    public static String getComissionStr(Trade trade) {
        return formatDouble(trade.comission());
    }

    public static String getTradeTimeStr(Trade trade, Calendar calendar) {
        String timeStr = trade.tradeTime();
        return BaseUtils.isNotNull(timeStr) ? TimeUtilities.toLocalTimeZoneMMMDDHHMMSS(timeStr, calendar) : null;
    }

    public static String getRealizedPnlStr(Trade trade) {
        return formatDouble(trade.realizedPnl());
    }

    /**
     * Returns null for a null value. Otherwise the scale comes from BigDecimal.valueOf, which
     * parses Double.toString, so 1.25 gives scale 2 and 100.0 gives scale 1; both are passed to
     * NumberUtils.toString.
     */
    public static String formatDouble(Double val) {
        if (S.isNull(val)) {
            return null;
        }
        int scale = BigDecimal.valueOf(val).scale();
        //avoid negative integer part check for values like 1E+2
        if (scale < 0) {
            // For example, 1.0E10 parses with scale -9, so two decimals are used instead.
            scale = 2;
        }
        return NumberUtils.toString(val.doubleValue(), scale);
    }

    public static CharSequence getSide(final Trade trade, boolean isForex) {
        final Character side = trade.side();
        String tradeSide = trade.formattedSide();
        String tradeSize = trade.size();
        String tradeSizeApi = trade.formattedSize();
        // The liquidation suffix is added only when the CQE feature is enabled and the caller
        // marks the trade as forex.
        boolean allowLiquidation = Control.instance().allowedFeatures().allowCQE() && isForex;
        // A null side character, or one that Side.get does not map, falls to the else branch and
        // yields an empty label.
        Side sideEnum = side != null ? Side.get(side) : null;
        if (sideEnum != null) {
            // The formatted side is used only for investment sides when it is non-null; every
            // other side shows its trade action name.
            tradeSide = BaseUtils.isNotNull(tradeSide) && sideEnum.isInvestmentSide() ? tradeSide : sideEnum.tradeActionName();
            if (allowLiquidation) {
                tradeSide += " (" + L.getString(R.string.LIQUIDATION_TRADE_ABBREVATION) + ")";
            }
            // investment sides prefer the formatted size when present
            tradeSize = BaseUtils.isNotNull(tradeSizeApi) && sideEnum.isInvestmentSide() ? tradeSizeApi : BaseUtils.isNotNull(tradeSize) ? tradeSize : "";
            // The size is empty rather than null when both size strings are null, so the label is
            // never "null".
            return TextUtils.concat(tradeSide, " ", tradeSize);
        } else {
            return "";
        }
    }
}
