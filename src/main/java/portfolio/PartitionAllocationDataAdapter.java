package portfolio;

import account.AccountAnnotateData;

import com.connection.fix.FixUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import messages.MapIntToString;
import messages.tags.FixTags;

/**
 * The portfolio totals of a partition as a portfolio-totals reply gives them: each value is the
 * server's display text of the full amount, null when the reply does not carry it. Annotations
 * come one COMPLIANCE_ANNOTATE_FIELD tag each ("id", condition, subtitle separated by
 * FixUtils.FLD_SEP), the id naming the total it belongs to.
 */
public class PartitionAllocationDataAdapter {
    /** Id of the net liquidation total, and of its annotation. */
    public static final String NET_LIQ = "nl";
    public static final String BUYING_POWER = "bp";
    /** Id of the total cash total, and of its annotation. */
    public static final String CASH = "TotalCashValue";
    public static final String DAILY_PNL = "dpl";
    /** Id of the funds-on-hold total, and of its annotation. */
    public static final String FUNDS_ON_HOLD = "foh";

    /** The totals the account menu's summary shows. */
    public static final PartitionAllocationFlagsHolder ATWS_PORTFOLIO_TOTALS_NAVMENU_FLAGS = new PartitionAllocationFlagsHolder();

    static {
        ATWS_PORTFOLIO_TOTALS_NAVMENU_FLAGS.add(NET_LIQ);
        ATWS_PORTFOLIO_TOTALS_NAVMENU_FLAGS.add(BUYING_POWER);
        ATWS_PORTFOLIO_TOTALS_NAVMENU_FLAGS.add(CASH);
        ATWS_PORTFOLIO_TOTALS_NAVMENU_FLAGS.add(DAILY_PNL);
        ATWS_PORTFOLIO_TOTALS_NAVMENU_FLAGS.add(FUNDS_ON_HOLD);
    }

    private final String m_netLiq;
    private final String m_buyingPower;
    private final String m_cash;
    private final String m_dailyPnl;
    private final String m_fundsOnHold;
    private final Map<String, AccountAnnotateData> m_annotateFieldData = new LinkedHashMap<>();

    public PartitionAllocationDataAdapter(MapIntToString reply) {
        m_netLiq = FixTags.NET_LIQUIDATION.get(reply);
        m_buyingPower = FixTags.BUYING_POWER.get(reply);
        m_cash = FixTags.TOTAL_CASH_VALUE.get(reply);
        m_dailyPnl = FixTags.DAILY_PNL.get(reply);
        m_fundsOnHold = FixTags.FUNDS_ON_HOLD.get(reply);
        List<String> annotations = reply.getArr(FixTags.COMPLIANCE_ANNOTATE_FIELD.fixId());
        if (annotations != null) {
            for (String annotation : annotations) {
                String[] fields = annotation.split(Pattern.quote(FixUtils.FLD_SEP), -1);
                Integer condition = null;
                if (fields.length > 1 && !fields[1].isEmpty()) {
                    condition = Integer.valueOf(fields[1]);
                }
                String subtitle = fields.length > 2 && !fields[2].isEmpty() ? fields[2] : null;
                m_annotateFieldData.put(fields[0], new AccountAnnotateData(fields[0], condition, subtitle));
            }
        }
    }

    public String unformattedNetLiq() {
        return m_netLiq;
    }

    public String unformattedBuyingPower() {
        return m_buyingPower;
    }

    public String unformattedCash() {
        return m_cash;
    }

    public String unformattedDailyPnl() {
        return m_dailyPnl;
    }

    /** Null when the reply has none: nothing is held. */
    public String fundsOnHold() {
        return m_fundsOnHold;
    }

    /** The annotations by the id of the total they belong to. */
    public Map<String, AccountAnnotateData> annotateFieldData() {
        return Collections.unmodifiableMap(m_annotateFieldData);
    }
}
