/*
 * Keeps the market data state for one contract. A Record is keyed by a ConidEx and holds the
 * latest value of each streamed field, mostly as server-formatted strings. Contract-wide
 * attributes are read from a SharedRecordData taken through getSharedData. Messages enter
 * onMarketData, which queues the work on the control worker when one exists; onMarketDataImpl then
 * copies each present tag into its field, logs the old and new values in a MktDataChangesSet, and
 * finally notifies the MktDataListeners. subscribe and unsubscribe maintain those listeners, ask
 * Control for a new market data request when the combined flags change, and clear the data once
 * the last flag is gone. createMktDataRequest turns the current flags into a MarketRequest, while
 * clear and clearOnAccountChange reset groups of fields and tell the listeners.
 */
package control;

import account.AccountAnnotateData;

import chart.CapabilityRecords;
import chart.ChartType;
import chart.TimeSeriesKey;

import com.connection.fix.FixUtils;
import com.connection.util.BaseUtils;

import contract.ConidEx;
import contract.ContractDetails;
import contract.IContractDetailsProcessor;
import contract.SecType;

import cylerel.activity.orders.orderconditions.PriceTriggerMethod;
import cylerel.shared.persistent.CdSectionWrapperId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import lang.CL;

import messages.BaseMessage;
import messages.tags.FixTags;

import mktdata.MarketRequest;
import mktdata.MktDataField;
import mktdata.MktDataListeners;
import mktdata.UDataFlagMask;

import org.json.JSONException;
import org.json.JSONObject;

import portfolio.PartitionAllocation;
import portfolio.PartitionAllocationData;
import portfolio.PositionUtils;

import utils.BaseWorker;
import utils.Log;
import utils.PairData;
import utils.S;
import utils.StringUtils;

/** Holds additional data for ConidEx. */
public class Record extends AbstractRecord implements PositionUtils.IPositionProvider
    , IPriceProvider
    , IConidExSecTypeProvider
    {
    /**
     * Marks a contract details sections 4 value as a widget list for the monolith webapp;
     * onMarketDataImpl strips the prefix before storing the rest in m_cdMonolithWebappWidgets.
     */
    public static final String IMPACT_CD_WIDGETS_PREFIX = "gt" + FixUtils.FLD_SEP;
    
    /**
     * Static placeholder record built on an empty ConidEx; every reference to Record.NULL gets
     * this same instance.
     */
    static public final Record NULL = new Record(new ConidEx(""));
    /**
     * Test switch: when true, extPosHolder returns a fixed holder name instead of the shared data
     * value.
     */
    static public boolean s_simulateExtPosHolder = false;
    /**
     * Test switch: when true, contractClarificationType returns a fixed type instead of the shared
     * data value.
     */
    static public boolean s_simulateContractClarificationType = false;
    /**
     * Counter behind generateServerId; it is pre-incremented, so a single call after a zero value
     * yields "Q1".
     */
    static public int s_server = 0;
    /**
     * Account named by the last message carrying the account tag; it is stored without a change
     * set entry, so listeners are not told about it.
     */
    public String m_account;
    public AccountAnnotateData m_accountAnnotateData;
    /**
     * True while a snapshot request is outstanding; onMarketDataImpl resets it when a snapshot
     * time arrives, and getPassedFromSnapshot reads it to choose its reference time.
     */
    public AtomicBoolean m_snapshotRequestSent = new AtomicBoolean(false);
    /**
     * Most fields from here on hold the latest value of one streamed tag. Each is replaced only
     * when that tag is present in a message, and many are reset to null by clear.
     */
    public String m_askPrice;
    public String m_askSize;
    /**
     * Kept by a partial clear; only clear(true) resets it.
     */
    public String m_exchangeTimezone;
    public String m_bidPrice;
    public String m_bidSize;
    /**
     * Raw change value; every update to it also drops the cached m_changePriceFormatted.
     */
    public String m_changePrice;
    /**
     * Cache for changePriceFormatted, where null means "recompute". onMarketDataImpl and clear
     * null it when the change price, the price rendering hint or the security type arrives.
     */
    public String m_changePriceFormatted;
    public String m_changePercent;
    public String m_timeValuePercent;
    public String m_lastSize;
    public String m_volume;
    /**
     * Integer counterpart of m_volume from its own tag; the two are updated independently, so one
     * can be set while the other is null.
     */
    public Integer m_volumeRaw;
    public String m_feeRate;
    public String m_high;
    public String m_low;
    public String m_open;
    public String m_close;
    public String m_priorClose;
    public String m_optVolume;
    public String m_optVolumeChange;
    public String m_ivLast;
    public String m_ivClose;
    public String m_ivChange;
    public String m_ivForExpiry;
    public String m_midPrice;
    public String m_markPrice;
    public String m_futOpenInterest;
    public String m_lastYield;
    /**
     * m_issueDate and m_currency, like m_lastTradingDate and m_openInterest, are never touched by
     * clear and keep their last value until their tag arrives again.
     */
    public String m_issueDate;
    public String m_currency;
    public String m_openInterest;

    /**
     * Strategy figures filled from their own tags; the Sell variants are exposed through the
     * getters ending in Neg.
     */
    public String m_breakEven;
    public String m_breakEvenSell;
    public String m_maxLoss;
    public String m_maxReturn;
    public String m_breakEvenPercentage;
    public String m_breakEvenPercentageSell;

    public String m_putCallInterest;
    public String m_putCallVolume;
    public String m_ivLastHistVolPct;
    
    public String m_vwap;
    public String m_snapshotTime;
    /**
     * Wall-clock millis of the last snapshot request, set through lastSnapshotRequestTime;
     * getPassedFromSnapshot falls back to it, and clearSnapshotTimestamps sets it to zero.
     */
    public long m_lastSnapshotRequestTime;
    /**
     * Kept by a partial clear, unlike the percentage variants below it.
     */
    public String m_histVol;
    public String m_histVolPct;
    public String m_lastTradingDate;
    public String m_histVolClosePct;
    /**
     * Kept by a partial clear; only clear(true) resets it.
     */
    public String m_bondReport;
    public String m_optImpVol;
    /**
     * Position text from the server. When a non-null value is replaced by exactly "0",
     * clearPositionData runs first.
     */
    public String m_position;
    public String m_formattedPosition;
    /**
     * These position and profit fields are the ones clearOnAccountChange reports as changed and
     * nulls, because they depend on the selected account.
     */
    public String m_averagePrice = null;
    public  String m_dailyPnl = null;
    public  String m_dailyPnlPercent = null;
    public String m_unrealizedPnl = null;
    public String m_unrealizedPnlPercent = null;
    public String m_formattedUnrealizedPnl = null;
    public String m_realizedPnl = null;
    public String m_marketValue;
    public String m_marketValueLong;
    public String m_pe;
    public String m_eps;
    public String m_costBasis;
    public String m_optionExerciseZigzag;
    public String m_avgDailyVolume;
    public String m_52weekOpen;
    public String m_52weekHigh;
    public String m_52weekLow;
    public String m_dividend;
    public String m_dividendYield;
    /**
     * Sent back to the server in createMktDataRequest, but only when a listener asks for the
     * EXPIRY_TYPE field; it is not reset by clear.
     */
    public Integer m_expiryType;
    public String m_exDate;
    public String m_marketcap;
    public String m_pcratio;
    public String m_bboExchange;
    /**
     * Set on records handed out by getSortingSnapshotRecord and copied into each MarketRequest
     * this record builds.
     */
    public boolean m_isSortingSnapshot;
    /**
     * When true, unsubscribe keeps the data and the listener container after the last flag is
     * removed.
     */
    public boolean m_keepDataOnUnsubscribe;
    /**
     * The impact backend fields are set only through their setters, not by market data, and clear
     * leaves them alone.
     */
    public String m_impactBackendSymbol;
    public String m_impactBackendCompanyName;
    public String m_impactBackendIndustry;
    public String m_impactBackendAnalystRating;
    /**
     * Created lazily by getPartitionAllocationData, and dropped by clear and by
     * clearOnAccountChangeImp.
     */
    public PartitionAllocationData m_partitionAllocationData;
    /**
     * Both underlying conids arrive as integers and are stored as decimal strings.
     */
    public String m_underlyingConid;
    public String m_ultimateUnderlyingConid;
    /**
     * Related position strings are stored as received; a partial clear nulls both.
     */
    public String m_relatedPositions;
    public String m_relatedPositionsAll;
    /**
     * Partial close combo position text as received; clear nulls it.
     */
    public String m_partialCloseComboPosition;
    public String m_impliedVolatility;
    /**
     * Numeric in-the-money value; a separate tag carries the formatted text into
     * m_inTheMoneyFormatted.
     */
    public Double m_inTheMoney;
    public String m_inTheMoneyFormatted;
    /**
     * When set, its conIdExchange is attached as the parent combo to each MarketRequest.
     */
    public ConidEx m_parentConidExch;
    /**
     * Contract-wide data assigned in getSharedData; the delegating getters below dereference it
     * without a null check, so they need it to be set first.
     */
    public SharedRecordData m_sharedRecordData;
    
    public String m_delta;
    public String m_gamma;
    public String m_theta;
    public String m_vega;

    /**
     * Exchange code strings for bid, ask and last; a partial clear resets all three.
     */
    public String m_askNBBOExchangeCodes;
    public String m_bidNBBOExchangeCodes;
    public String m_lastNBBOExchangeCodes;
   
    /**
     * Tri-state flags: null until the server sends them. The boolean getters that wrap them map
     * null to false.
     */
    public Boolean m_impactTradeEligible;
    /**
     * canClosePosition reads null as false; clear resets this field to Boolean.FALSE rather than
     * to null.
     */
    public Boolean m_canClosePosition;
    public Boolean m_showPositionContext;
    /**
     * Parsed from the margin tag. Text that is not valid JSON is logged and leaves the previous
     * object in place.
     */
    public JSONObject m_margin;
    public String m_marginCombined;
    /**
     * Ids split on semicolons from the quote info tag.
     */
    public String[] m_quoteInfoAndPermissionIds;
    public String m_shortableShares;
    /**
     * Integer counterpart of m_shortableShares, from its own tag.
     */
    public Integer m_shortableSharesRaw;
    public String m_ssoServiceParams;
    public String m_profitProbability;
    public String m_profitProbabilitySell;
    public String m_multiplier;
    public String m_spread;
    /**
     * Set only when the tag text matches the key of an MktOpenStatus constant.
     */
    public MktOpenStatus m_marketTradingHourStatus;
    /**
     * The time till close and time till open come from separate tags and are not derived from each
     * other.
     */
    public Long m_marketTimeTillClose;
    public Long m_marketTimeTillOpen;
    public String m_totalNetExpense;
    public String m_fundClassificationDetails;
    
    /**
     * Tri-state; allowInConditionalOrders reads null as false. clear does not reset it.
     */
    public Boolean m_allowInConditionalOrders;
    public Boolean m_canShowTaxLots;
    /**
     * Flipped conidEx text; a partial clear resets it.
     */
    public String m_conidExFlipped;
    public String m_closeTradeDate;
    public String m_parentLipperId;
    public String m_fundExchangeType;
    
    /**
     * Price trigger method ids sent by the server, with the default method removed.
     */
    public List m_availablePriceTriggerMethodIds;

    /**
     * Draws a new server id, such as "Q1" or "Q2", from generateServerId.
     */
    public Record(ConidEx ce) {
        super(ce, generateServerId() );
    }
    
    /**
     * Uses the given server id and leaves the s_server counter untouched.
     */
    public Record(ConidEx ce, String initialServerId) {
        super(ce, initialServerId);
    }
    
    @Override
    public String loggerPrefix() {
        // Prefix for this record's log lines, so each message names the conidEx.
        return "Record with conidEx '" + conidExch() + "'";
    }

    /**
     * Null until the first subscribe; a full clear, or an unsubscribe that removes the last flag,
     * sets it back to null.
     */
    public MktDataListeners m_listeners;
    /**
     * The optimal action and total benefits come from their own tags and are not reset by clear.
     */
    public String m_optimalAction;
    public String m_totalBenefits;
    /**
     * Passed to Control when leg records are looked up, and put into MarketRequest.
     */
    public String m_positionContextRequest;

    /**
     * Read by changePriceFormatted, which passes it to calcChangePriceFormatted.
     */
    public int priceRenderingHint() {
        return m_sharedRecordData.priceRenderingHint();
    }

    /**
     * From here on, many getters read only from m_sharedRecordData and keep no copy in this
     * record.
     */
    public int researchCapabilities() {
        return m_sharedRecordData.researchCapabilities();
    }

    public String calendarDaysToLtd() {
        return m_sharedRecordData.calendarDaysToLtd();
    }

    /**
     * The yields have no fields of their own; they are looked up by fix tag id through
     * getValueByFixTag.
     */
    public String bidYield() {
        return getValueByFixTag(FixTags.YIELD_BID.fixId());
    }

    public String askYield() {
        return getValueByFixTag(FixTags.YIELD_ASK.fixId());
    }

    public JSONObject bondData() {
        return m_sharedRecordData.bondData();
    }

    public String orgType() {
        return m_sharedRecordData.orgType();
    }

    public String debtClass() {
        return m_sharedRecordData.debtClass();
    }

    public String bondType() {
        return m_sharedRecordData.bondType();
    }

    public String stateCode() {
        return m_sharedRecordData.stateCode();
    }

    public String[] tradingIneligibilityReasons() {
        return m_sharedRecordData.tradingIneligibilityReasons();
    }

    public Boolean canTrade() {
        return m_sharedRecordData.canTrade();
    }

    public String isin() {
        return m_sharedRecordData.isin();
    }

    /**
     * S.safeUnbox returns the given default, false, when the Boolean is null.
     */
    public boolean canClosePosition() {
        return S.safeUnbox(m_canClosePosition, false);
    }

    public boolean showPositionContext() {
        // Null reads as false, so the position context stays hidden until the server sends true.
        return m_showPositionContext == null ? false : m_showPositionContext;
    }

    public String impactEffect() {
        return m_sharedRecordData.impactEffect();
    }
    
    public String impactFlag() {
        return m_sharedRecordData.impactFlag();
    }
    
    public Integer hasTradingPermission() {
        return m_sharedRecordData.hasTradingPermission();
    }

    public String contractClarificationType() {
        // The simulation switch takes precedence over the shared data.
        return s_simulateContractClarificationType ? "CRYPTO_PAXOS" : m_sharedRecordData.contractClarificationType();
    }

    public String exchangeLocationIcon() {
        return m_sharedRecordData.exchangeLocationIcon();
    }
    
    public String exchangeLocation() {
        return m_sharedRecordData.exchangeLocation();
    }

    public String assetClass() {
        return m_sharedRecordData.assetClass();
    }

    public JSONObject asxProductData() {
        return m_sharedRecordData.asxProductData();
    }

    public String ultimateUnderlyingConid() {
        // Falls back to the direct underlying when no ultimate underlying has arrived, so both
        // getters can return the same conid.
        return BaseUtils.isNotNull(m_ultimateUnderlyingConid) ? m_ultimateUnderlyingConid : m_underlyingConid;
    }

    public String optionExerciseZigzag() {
        // When Control forces it, a fixed long text replaces the server value; otherwise the
        // stored value is returned, which may be null.
        return Control.instance().forceOptionExerciseZigzag()
               ? "Long tooltip for testing. Click to expand. Long tooltip for testing. Click to expand. Long tooltip for testing. Click to expand. Long tooltip for testing. Click to expand."
               : m_optionExerciseZigzag;
    }

    /**
     * Tri-state; hasBaseValueConversion reads null as false. A partial clear resets it.
     */
    public Boolean m_hasBaseValueConversion;
    
    public boolean hasBaseValueConversion() {
        return m_hasBaseValueConversion == null ? false : m_hasBaseValueConversion;
    }
    
    /**
     * Section wrappers whose ids were recognised in the sections tag; parallel to
     * m_availableCDSectionsNames and replaced together with it.
     */
    public List m_availableCDSections;
    public List m_availableCDSectionsNames;
    /**
     * Every id from the last non-empty sections tag, including ones that no known section matched.
     */
    public List m_rawCDSectionsNames;
    /**
     * Section id to optional parameter string, parsed from the contract details sections 4 tag on
     * ATWS.
     */
    public Map m_webSectionsAndParamsCD4;
    /**
     * Widget string for the monolith webapp. It is nulled whenever the sections 4 tag arrives
     * without the widget prefix or with the feature off.
     */
    public String m_cdMonolithWebappWidgets;
    
    /**
     * Joins the server ids of the available sections with commas, in list order; for two sections
     * with server ids A and B the result is "A,B". When S.isNull reports the list as absent, the
     * result is an empty string. Each element is cast to CdSectionWrapperId.
     */
    public String availableCDSectionsAsString() {
        StringBuilder res = new StringBuilder();
        if (!S.isNull(m_availableCDSections)) {
            for (Iterator iter = m_availableCDSections.iterator(); iter.hasNext();) {
                if (res.length() > 0) {
                    res.append(",");
                }
                CdSectionWrapperId currSect = (CdSectionWrapperId) iter.next();
                res.append(currSect.serverId());
            }
        }
        return res.toString();
    }
    
    public String webSectionNamesAsString() {
        // Returns null, not an empty string, when BaseUtils.isNull reports the map as absent.
        // Otherwise the keys are joined with commas in HashMap order, which need not match the
        // order received.
        if (!BaseUtils.isNull(m_webSectionsAndParamsCD4)) {
            StringBuilder sb = new StringBuilder();
            for (Iterator i = m_webSectionsAndParamsCD4.keySet().iterator(); i.hasNext();) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(i.next());
            }
            return sb.toString();
        }
        return null;
    }
    
    public Boolean exitStrategyAvailable() {
        // Returns null when the shared data has no answer. Otherwise it returns the shared flag,
        // forced to false for event trading contracts.
        return m_sharedRecordData.exitStrategyAvailable() != null 
            ? (m_sharedRecordData.exitStrategyAvailable() && !isEventTrading()) 
            : null;
    }
    
    public boolean supportsPhysicalDelivery() {
        // A null in the shared data reads as false; usOvernightTrading applies the same rule.
        return  (m_sharedRecordData.supportsPhysicalDelivery() != null) && m_sharedRecordData.supportsPhysicalDelivery();
    }
    
    public Boolean swapAllowed() {
        return m_sharedRecordData.swapAllowed();
    }

    public Boolean estimatedPriceRangeAvailable() {
        return m_sharedRecordData.estimatedPriceRangeAvailable();
    }

    public String independentPositionFormatted() {
        // getPartitionAllocationData creates an empty container if none exists, so this returns
        // null only when there is no core allocation.
        PartitionAllocation coreAllocation = getPartitionAllocationData().coreAllocation();
        return coreAllocation != null ? coreAllocation.formattedPosition() : null;
    }

    public String independentPosition() {
        // Raw counterpart of independentPositionFormatted, taken from the same core allocation.
        PartitionAllocation coreAllocation = getPartitionAllocationData().coreAllocation();
        return coreAllocation != null ? coreAllocation.pos() : null;
    }

    public String extPosHolder() {
        // The simulation switch takes precedence over the shared data.
        return s_simulateExtPosHolder ? "PaXoS" : m_sharedRecordData.extPosHolder();
    }
    
    public String directedExchange() {
        return m_sharedRecordData.directedExchange();
    }

    public boolean usOvernightTrading() {
        return  (m_sharedRecordData.usOvernightTrading() != null) && m_sharedRecordData.usOvernightTrading();
    }
    
    public String financialLensAlignment() {
        return m_sharedRecordData.financialLensAlignment();
    }
    
    public String financialLensFlags() {
        return m_sharedRecordData.financialLensFlags();
    }
    
    public String futuresExchanges() {
        return m_sharedRecordData.futuresExchanges();
    }

    public boolean allowInConditionalOrders() {
        // Null until a message carries the tag; null reads as false.
        return m_allowInConditionalOrders != null && m_allowInConditionalOrders;
    }
    
    public String priceScale() {
        return m_sharedRecordData.priceScale();
    }
    
    public String minMov() {
        return m_sharedRecordData.minMov();
    }
    
    public String minMov2() {
        return m_sharedRecordData.minMov2();
    }
    
    @Override
    public Boolean restrictChart() {
        return m_sharedRecordData.restrictChart();
    }
    
    @Override
    public SharedAbstractRecordData getSharedData(ConidEx conidEx) {
        // Besides returning the shared data for the conidEx, stores it in m_sharedRecordData,
        // which the delegating getters depend on.
        m_sharedRecordData = SharedRecordData.getOrCreate(conidEx);
        return m_sharedRecordData;
    }
    
    public static String generateServerId() {
        // The counter is incremented before it is read: starting from 0 the calls return "Q1",
        // then "Q2", and so on.
        return "Q" + ++s_server;
    }
    
    /**
     * Market data is arrived.
     * @param msg
     *      market data message
     */
    @Override
    public void onMarketData(BaseMessage msg, MktDataChangesSet updates) {
        // With a worker, processing is queued as a task and this returns at once. Without one, the
        // message is processed on the calling thread before returning.
        BaseWorker wk = Control.instance().workerInstance();
        if (wk != null) {
            wk.registerTask( () -> onMarketDataImpl(msg, updates) );
        }
        else {
            onMarketDataImpl(msg, updates);
        }
    }
    
    public final void onMarketDataImpl(BaseMessage msg, MktDataChangesSet updates) {
    	// The base class fields go first, then the shared data. Both are current before this
    	// record's own fields change and before listeners are told at the end.
    	super.onMarketData(msg, updates);

        m_sharedRecordData.onMarketDataImpl(msg, updates);

    	// Each block below reads one tag. If the tag is present, it adds old and new value to
    	// updates before overwriting the field, so the change set keeps the previous value. An
    	// absent tag leaves its field untouched.
    	String tmp;
    	
        // Ids arrive separated by semicolons, and the default method id is filtered out. If
        // nothing remains, for example when only the default was sent, neither the field nor the
        // change set changes.
        if ( (tmp = FixTags.AVAILABLE_PRICE_TRIGGER_METHOD_IDS.get(msg)) != null) {
            List methods = (List) StringUtils.split(tmp, ";").stream()
                    .filter(str -> !Objects.equals(PriceTriggerMethod.DEFAULT.getId(), str)).collect(Collectors.toList());
            if (!methods.isEmpty()) {
                updates.add(FixTags.AVAILABLE_PRICE_TRIGGER_METHOD_IDS.fixId(), MktDataField.AVAILABLE_PRICE_TRIGGER_METHOD_IDS,
                        m_availablePriceTriggerMethodIds, methods);
                m_availablePriceTriggerMethodIds = methods;
            }
        }
    	
    	if ( (tmp = FixTags.EXCHANGE_TIMEZONE.get(msg)) != null) {
            updates.add(FixTags.EXCHANGE_TIMEZONE.fixId(), MktDataField.EXCHANGE_TIMEZONE, m_exchangeTimezone, tmp);
            m_exchangeTimezone = tmp;
        }

    	if ( (tmp = FixTags.FEE_RATE.get(msg)) != null) {
    	       updates.add(FixTags.FEE_RATE.fixId(), MktDataField.FEE_RATE, m_feeRate, tmp);
    	        m_feeRate = tmp;
    	    }

    	if ( (tmp = FixTags.LAST_PRICE.get(msg)) != null) {
            // The last price lives in the base class, so its old value is read and written through
            // the lastPrice accessors.
            updates.add(FixTags.LAST_PRICE.fixId(), MktDataField.LAST_PRICE, lastPrice(), tmp);
            lastPrice(tmp);
        }
    	
    	if ( (tmp = FixTags.LAST_SIZE.get(msg)) != null) {
            updates.add(FixTags.LAST_SIZE.fixId(), MktDataField.LAST_SIZE, m_lastSize, tmp);
            m_lastSize = tmp;
        }
        
        if ((tmp = FixTags.CHANGE_PRICE.get(msg)) != null) {
            updates.add(FixTags.CHANGE_PRICE.fixId(), MktDataField.CHANGE_PRICE, m_changePrice, tmp);
            m_changePrice = tmp;
            // Forces changePriceFormatted to reformat from the new raw change.
            m_changePriceFormatted = null;
        }
        
        if ((tmp = FixTags.CHANGE_PERCENT.get(msg)) != null) {
            updates.add(FixTags.CHANGE_PERCENT.fixId(), MktDataField.CHANGE_PERCENT, m_changePercent, tmp);
            m_changePercent = tmp;
        }
        
        if ((tmp = FixTags.TIME_VALUE_PERCENT.get(msg)) != null) {
            updates.add(FixTags.TIME_VALUE_PERCENT.fixId(), MktDataField.TIME_VALUE_PERCENT, m_timeValuePercent, tmp);
            m_timeValuePercent = tmp;
        }
        
        if ((tmp = FixTags.BID_PRICE.get(msg)) != null) {
            updates.add(FixTags.BID_PRICE.fixId(), MktDataField.BID_PRICE, m_bidPrice, tmp);
            m_bidPrice = tmp;
        }
        
        if ((tmp = FixTags.BID_SIZE.get(msg)) != null) {
            updates.add(FixTags.BID_SIZE.fixId(), MktDataField.BID_SIZE, m_bidSize, tmp);
            m_bidSize = tmp;
        }
        
        if ((tmp = FixTags.ASK_PRICE.get(msg)) != null) {
            updates.add(FixTags.ASK_PRICE.fixId(), MktDataField.ASK_PRICE, m_askPrice, tmp);
            m_askPrice = tmp;
        }
        
        if ((tmp = FixTags.ASK_SIZE.get(msg)) != null) {
            updates.add(FixTags.ASK_SIZE.fixId(), MktDataField.ASK_SIZE, m_askSize, tmp);
            m_askSize = tmp;
        }

        if ((tmp = FixTags.VOLUME.get(msg)) != null) {
            updates.add(FixTags.VOLUME.fixId(), MktDataField.VOLUME, m_volume, tmp);
            m_volume = tmp;
        }
        // Read as an Integer, not a string. iVal is reused below for the other integer tags.
        Integer iVal = FixTags.VOLUME_RAW.get(msg);
        if (iVal != null) {
            updates.add(FixTags.VOLUME_RAW.fixId(), MktDataField.VOLUME_RAW, m_volumeRaw, iVal);
            m_volumeRaw = iVal;
        }
        if ((tmp = FixTags.HIGH.get(msg)) != null) {
            updates.add(FixTags.HIGH.fixId(), MktDataField.HIGH, m_high, tmp);
            m_high = tmp;
        }
        
        if ((tmp = FixTags.LOW.get(msg)) != null) {
            updates.add(FixTags.LOW.fixId(), MktDataField.LOW, m_low, tmp);
            m_low = tmp;
        }
        
        if ((tmp = FixTags.OPEN_52_WEEK.get(msg)) != null) {
            updates.add(FixTags.OPEN_52_WEEK.fixId(), MktDataField.OPEN_52_WEEK, m_52weekOpen, tmp);
            m_52weekOpen = tmp;
        }
        
        if ((tmp = FixTags.HIGH_52_WEEK.get(msg)) != null) {
            updates.add(FixTags.HIGH_52_WEEK.fixId(), MktDataField.HIGH_52_WEEK, m_52weekHigh, tmp);
            m_52weekHigh = tmp;
        }

        if ((tmp = FixTags.LOW_52_WEEK.get(msg)) != null) {
            updates.add(FixTags.LOW_52_WEEK.fixId(), MktDataField.LOW_52_WEEK, m_52weekLow, tmp);
            m_52weekLow = tmp;
        }
        
        if ((tmp = FixTags.OPEN.get(msg)) != null) {
            updates.add(FixTags.OPEN.fixId(), MktDataField.OPEN, m_open, tmp);
            m_open = tmp;
        }

        if ((tmp = FixTags.CLOSE.get(msg)) != null) {
            updates.add(FixTags.CLOSE.fixId(), MktDataField.CLOSE, m_close, tmp);
            m_close = tmp;
        }
        
        if ((tmp = FixTags.PRIOR_CLOSE.get(msg)) != null) {
            updates.add(FixTags.PRIOR_CLOSE.fixId(), MktDataField.PRIOR_CLOSE, m_priorClose, tmp);
            m_priorClose = tmp;
        }

        if ((tmp = FixTags.PARTIAL_CLOSE_COMBO_POSITION.get(msg)) != null) {
            updates.add(FixTags.PARTIAL_CLOSE_COMBO_POSITION.fixId(), MktDataField.PARTIAL_CLOSE_COMBO_POSITION,
                    m_partialCloseComboPosition, tmp);
            m_partialCloseComboPosition = tmp;
        }

        iVal = FixTags.UNDERLYING_CONID.get(msg);
        if (iVal != null) {
            // The integer is stored as its decimal string, for example 12345 becomes "12345", both
            // in the change set and in the field.
            updates.add(FixTags.UNDERLYING_CONID.fixId(), MktDataField.UNDERLYING_CONID, m_underlyingConid, iVal.toString());
            m_underlyingConid = iVal.toString();
        }
        iVal = FixTags.ULTIMATE_UNDERLYING_CONID.get(msg);
        if (iVal != null) {
            updates.add(FixTags.ULTIMATE_UNDERLYING_CONID.fixId(), MktDataField.ULTIMATE_UNDERLYING_CONID, m_ultimateUnderlyingConid, iVal.toString());
            m_ultimateUnderlyingConid = iVal.toString();
        }

        if ((tmp = FixTags.POSITION.get(msg)) != null) {
            // Compares strings: only a non-null old position followed by exactly "0" clears. A
            // first message of "0" does not. The five fields cleared by clearPositionData get no
            // change set entries.
            if (BaseUtils.isNotNull(m_position) && BaseUtils.equals("0", tmp)) {// position became zero, clean related fields
                clearPositionData();
            }
            updates.add(FixTags.POSITION.fixId(), MktDataField.POSITION, m_position, tmp);
            m_position = tmp;
        }
        
        if ((tmp = FixTags.FORMATTED_POSITION.get(msg)) != null) {
            updates.add(FixTags.FORMATTED_POSITION.fixId(), MktDataField.FORMATTED_POSITION, m_formattedPosition, tmp);
            m_formattedPosition = tmp;
        }
        
        if ((tmp = FixTags.MARKET_VALUE.get(msg)) != null) {
            updates.add(FixTags.MARKET_VALUE.fixId(), MktDataField.MARKET_VALUE, m_marketValue, tmp);
            m_marketValue = tmp;
        }
        
        if ((tmp = FixTags.AVERAGE_PRICE.get(msg)) != null) {
            updates.add(FixTags.AVERAGE_PRICE.fixId(), MktDataField.AVERAGE_PRICE, m_averagePrice, tmp);
            m_averagePrice = tmp;
        }
        
        if ((tmp = FixTags.UNREALIZED_PNL.get(msg)) != null) {
            updates.add(FixTags.UNREALIZED_PNL.fixId(), MktDataField.UNREALIZED_PNL, m_unrealizedPnl, tmp);
            m_unrealizedPnl = tmp;
        }
        
        if ((tmp = FixTags.DAILY_PNL.get(msg)) != null) {
            updates.add(FixTags.DAILY_PNL.fixId(), MktDataField.DAILY_PNL, m_dailyPnl, tmp);
            m_dailyPnl = tmp;
        }
        
        if ((tmp = FixTags.DAILY_PNL_PERC.get(msg)) != null) {
            updates.add(FixTags.DAILY_PNL_PERC.fixId(), MktDataField.DAILY_PNL_PCT, m_dailyPnlPercent, tmp);
            m_dailyPnlPercent = tmp;
        }
        
        if ((tmp = FixTags.UNREALIZED_PNL_PERC.get(msg)) != null) {
            updates.add(FixTags.UNREALIZED_PNL_PERC.fixId(), MktDataField.UNREALIZED_PNL_PERC, m_unrealizedPnlPercent, tmp);
            m_unrealizedPnlPercent = tmp;
        }

        if ((tmp = FixTags.REALIZED_PNL.get(msg)) != null) {
            updates.add(FixTags.REALIZED_PNL.fixId(), MktDataField.REALIZED_PNL, m_realizedPnl, tmp);
            m_realizedPnl = tmp;
        }
        
        if ((tmp = FixTags.FORMATTED_UNREALIZED_PNL.get(msg)) != null) {
            updates.add(FixTags.FORMATTED_UNREALIZED_PNL.fixId(), MktDataField.FORMATTED_UNREALIZED_PNL, m_formattedUnrealizedPnl, tmp);
            m_formattedUnrealizedPnl = tmp;
        }
        
        // Any hint value other than Integer.MAX_VALUE drops the cached formatted change, because
        // formatting depends on the hint. The hint itself is served by m_sharedRecordData, which
        // has already seen this message.
        if(FixTags.PRICE_RENDIRING_HINT.getInt(msg) != Integer.MAX_VALUE) {
            m_changePriceFormatted = null;
        }
        
        if ((tmp = FixTags.AVG_DAILY_VOL.get(msg)) != null) {
            updates.add(FixTags.AVG_DAILY_VOL.fixId(), MktDataField.AVG_DAILY_VOLUME, m_avgDailyVolume, tmp);  
            m_avgDailyVolume = tmp;
        }
        
        if ((tmp = FixTags.PE.get(msg)) != null) {
            updates.add(FixTags.PE.fixId(), MktDataField.PE, m_pe, tmp);       
            m_pe = tmp;
        }
        
        if ((tmp = FixTags.EPS.get(msg)) != null) {
            updates.add(FixTags.EPS.fixId(), MktDataField.EPS, m_eps, tmp);   
            m_eps = tmp;
        }
        
        if ((tmp = FixTags.PCRATIO.get(msg)) != null) {
            updates.add(FixTags.PCRATIO.fixId(), MktDataField.PCRATIO, m_pcratio, tmp); 
            m_pcratio = tmp;
        }
        
        if ((tmp = FixTags.MARKETCAP.get(msg)) != null) {
            updates.add(FixTags.MARKETCAP.fixId(), MktDataField.MARKETCAP, m_marketcap, tmp); 
            m_marketcap = tmp;
        }
        
        if ((tmp = FixTags.DIVIDEND.get(msg)) != null) {
            updates.add(FixTags.DIVIDEND.fixId(), MktDataField.DIVIDEND, m_dividend, tmp);  
            m_dividend = tmp;
        }
        
        if ((tmp = FixTags.DIVIDEND_YIELD.get(msg)) != null) {
            updates.add(FixTags.DIVIDEND_YIELD.fixId(), MktDataField.DIVIDEND_YIELD, m_dividendYield, tmp);
            m_dividendYield = tmp;
        }
        
        if ((tmp = FixTags.EX_DATE.get(msg)) != null) {
            updates.add(FixTags.EX_DATE.fixId(), MktDataField.EX_DATE, m_exDate, tmp); 
            m_exDate = tmp;
        }
        
        if ((tmp = FixTags.OPTIONS_IMPL_VOLATILITY.get(msg)) != null) {
            updates.add(FixTags.OPTIONS_IMPL_VOLATILITY.fixId(), MktDataField.OPT_IMPL_VOL, m_optImpVol, tmp);  
            m_optImpVol = tmp;
        }

        if ((tmp = FixTags.HISTORIC_VOL.get(msg)) != null) {
            updates.add(FixTags.HISTORIC_VOL.fixId(), MktDataField.HISTORIC_VOL, m_histVol, tmp);  
            m_histVol = tmp;
        }

        if ((tmp = FixTags.HISTORIC_VOL_PCT.get(msg)) != null) {
            updates.add(FixTags.HISTORIC_VOL_PCT.fixId(), MktDataField.HISTORICAL_VOL_PCT, m_histVolPct, tmp);  
            m_histVolPct = tmp;
        }

        if ((tmp = FixTags.HISTORIC_VOL_CLOSE_PCT.get(msg)) != null) {
            updates.add(FixTags.HISTORIC_VOL_CLOSE_PCT.fixId(), MktDataField.HISTORICAL_VOL_CLOSE_PCT, m_histVolClosePct, tmp);  
            m_histVolClosePct = tmp;
        }

        if ((tmp = FixTags.COST_BASIS.get(msg)) != null) {
            updates.add(FixTags.COST_BASIS.fixId(), MktDataField.COST_BASIS, m_costBasis, tmp);  
            m_costBasis = tmp;
        }
        
        // A new security type also changes whether calcChangePriceFormatted reformats, so the
        // cache is dropped here.
        if(FixTags.SEC_TYPE.get(msg) != null) {
            m_changePriceFormatted = null; //need calculate new chenePriceFormatted with new SecType
        }
        
        Long lVal = FixTags.WIDE_PRICE_ATTRIBUTES.get(msg);
        if (lVal != null) {
            // The old value is given as null because the attributes are not kept in a field here.
            // processWhitePriceAttribs applies them.
            updates.add(FixTags.WIDE_PRICE_ATTRIBUTES.fixId(), MktDataField.WIDE_PRICE_ATTRIBUTES, null, lVal);
            processWhitePriceAttribs(lVal);
        }

        if ((tmp = FixTags.AVAILABLE_COMBO_TYPES.get(msg)) != null) {
            // Combo types are kept by the base class, so old and new values go through the
            // availComboTypes accessors.
            updates.add(FixTags.AVAILABLE_COMBO_TYPES.fixId(), MktDataField.COMBO_CAPABILITIES, availComboTypes(), tmp);  
            availComboTypes(tmp);
        }
        
        iVal = FixTags.EXPIRY_TYPE.get(msg);
        if (iVal != null) {
            updates.add(FixTags.EXPIRY_TYPE.fixId(), MktDataField.EXPIRY_TYPE, m_expiryType, iVal);  
            m_expiryType = iVal;
        }
        if ((tmp = FixTags.ACCOUNT.get(msg)) != null) {
            // The account is stored without a change set entry.
            m_account = tmp;
        }
        
        // Kept in a local so that the partition listener can be told at the end of this method.
        String partitionData = FixTags.PARTITIONED_POSITION_DATA.get(msg);
        if (partitionData != null) {
            // As written here, getPartitionAllocationData creates the container when it is
            // missing, so partition updates that arrive before any other allocation data are still
            // applied.
            PartitionAllocationData paData = getPartitionAllocationData();
            if (paData != null) {
                paData.applyUpdate(partitionData);
            }
        }
        
        iVal = FixTags.TICKER.get(msg);
        if (iVal != null) {
            // The ticker direction is kept by the base class and stored as a primitive int.
            updates.add(FixTags.TICKER.fixId(), MktDataField.TICKER, tickerDirection(), iVal);  
            tickerDirection(iVal.intValue());
        }
        
        
        if((tmp = FixTags.DELTA_GREEK.get(msg)) != null) {
            updates.add(FixTags.DELTA_GREEK.fixId(), MktDataField.DELTA_GREEK, m_delta, tmp); 
            m_delta = tmp;
        }
        
        if((tmp = FixTags.GAMMA_GREEK.get(msg)) != null) {
            updates.add(FixTags.GAMMA_GREEK.fixId(), MktDataField.GAMMA_GREEK, m_gamma, tmp);   
            m_gamma = tmp;
        }
        
        if((tmp = FixTags.THETA_GREEK.get(msg)) != null) {
            updates.add(FixTags.THETA_GREEK.fixId(), MktDataField.THETA_GREEK, m_theta, tmp);   
            m_theta = tmp;
        }
        
        if((tmp = FixTags.VEGA_GREEK.get(msg)) != null) {
            updates.add(FixTags.VEGA_GREEK.fixId(), MktDataField.VEGA_GREEK, m_vega, tmp);  
            m_vega = tmp;
        }
        
        if((tmp = FixTags.BBO_EXCHANGE.get(msg)) != null) {
            updates.add(FixTags.BBO_EXCHANGE.fixId(), MktDataField.BBO_EXCHANGE_MAP, m_bboExchange, tmp);           
            m_bboExchange = tmp;
        }

        if((tmp = FixTags.BID_NBBO_EXCHANGE_CODES.get(msg)) != null) {
            updates.add(FixTags.BID_NBBO_EXCHANGE_CODES.fixId(), MktDataField.BID_NBBO_EXCHANGE_CODES, m_bidNBBOExchangeCodes, tmp);           
            m_bidNBBOExchangeCodes = tmp;
        }

        if((tmp = FixTags.ASK_NBBO_EXCHANGE_CODES.get(msg)) != null) {
            updates.add(FixTags.ASK_NBBO_EXCHANGE_CODES.fixId(), MktDataField.ASK_NBBO_EXCHANGE_CODES, m_askNBBOExchangeCodes, tmp);           
            m_askNBBOExchangeCodes = tmp;
        }

        if((tmp = FixTags.LAST_NBBO_EXCHANGE_CODES.get(msg)) != null) {
            updates.add(FixTags.LAST_NBBO_EXCHANGE_CODES.fixId(), MktDataField.LAST_NBBO_EXCHANGE_CODES, m_lastNBBOExchangeCodes, tmp);           
            m_lastNBBOExchangeCodes = tmp;
        }
        Long time = FixTags.SERVER_TIME.get(msg);
        if (time != null) { // server time, used to calculate the time shift
            // The difference feeds getPassedFromSnapshot through Control.serverTimeDiff.
            Control.instance().updateServerTimeDiff(time);
        }
        
        // A snapshot time answers a snapshot request. It is stored without a change set entry.
        if((tmp = FixTags.SNAPSHOT_TIME.get(msg)) != null) {
            m_snapshotTime = tmp;
            snapshotRequestSent().set(false); // we got response
        }

        
        if((tmp = FixTags.VWAP.get(msg)) != null) {
            updates.add(FixTags.VWAP.fixId(), MktDataField.VWAP, m_vwap, tmp); 
            m_vwap = tmp;
        }
        
        if((tmp = FixTags.IV_LAST_HIST_VOL_PCT.get(msg)) != null) {
            updates.add(FixTags.IV_LAST_HIST_VOL_PCT.fixId(), MktDataField.IV_LAST_HIST_VOL_PCT, m_ivLastHistVolPct, tmp);
            m_ivLastHistVolPct = tmp;
        }
	    
	    if((tmp = FixTags.PUT_CALL_INTEREST.get(msg)) != null) {
                updates.add(FixTags.PUT_CALL_INTEREST.fixId(), MktDataField.PUT_CALL_INTEREST, m_putCallInterest, tmp);
	        m_putCallInterest = tmp;
	    }
	    
	    if((tmp = FixTags.PUT_CALL_VOLUME.get(msg)) != null) {
		updates.add(FixTags.PUT_CALL_VOLUME.fixId(), MktDataField.PUT_CALL_VOLUME, m_putCallVolume, tmp);
		m_putCallVolume = tmp;
	    }

        if((tmp = FixTags.OPT_VOLUME.get(msg)) != null) {
            updates.add(FixTags.OPT_VOLUME.fixId(), MktDataField.OPT_VOLUME, m_optVolume, tmp);
            m_optVolume = tmp;
        }
    	    
        if((tmp = FixTags.OPT_VOLUME_CHANGE.get(msg)) != null) {
            updates.add(FixTags.OPT_VOLUME_CHANGE.fixId(), MktDataField.OPT_VOLUME_CHANGE_PCT, m_optVolumeChange, tmp);
            m_optVolumeChange = tmp;
        }
        
        if((tmp = FixTags.IV_LAST.get(msg)) != null) {
            updates.add(FixTags.IV_LAST.fixId(), MktDataField.IV_LAST, m_ivLast, tmp);
            m_ivLast = tmp;
        }
        
        if((tmp = FixTags.IV_CLOSE.get(msg)) != null) {
            updates.add(FixTags.IV_CLOSE.fixId(), MktDataField.IV_CLOSE, m_ivClose, tmp);
            m_ivClose = tmp;
        }
        
        if((tmp = FixTags.IV_CHANGE.get(msg)) != null) {
            updates.add(FixTags.IV_CHANGE.fixId(), MktDataField.IV_CHANGE, m_ivChange, tmp);
            m_ivChange = tmp;
        }
        
        if((tmp = FixTags.IV_FOR_EXPIRY.get(msg)) != null) {
            updates.add(FixTags.IV_FOR_EXPIRY.fixId(), MktDataField.IV_FOR_EXPIRY, m_ivForExpiry, tmp);
            m_ivForExpiry = tmp;
        }

        if ((tmp = FixTags.MID_PRICE.get(msg)) != null) {
            updates.add(FixTags.MID_PRICE.fixId(), MktDataField.MID_PRICE, m_midPrice, tmp);
            m_midPrice = tmp;
        }

        if ((tmp = FixTags.OPTION_EXERCISE_ZIGZAG.get(msg)) != null) {
            updates.add(FixTags.OPTION_EXERCISE_ZIGZAG.fixId(), MktDataField.OPTION_EXERCISE_ZIGZAG, m_optionExerciseZigzag, tmp);
            m_optionExerciseZigzag = tmp;
        }

        // Read as a Double; dVal is used only for this tag.
        Double dVal = FixTags.IN_THE_MONEY.get(msg);
        if (dVal != null) {
            updates.add(FixTags.IN_THE_MONEY.fixId(), MktDataField.IN_THE_MONEY, m_inTheMoney, dVal);
            m_inTheMoney = dVal;
        }

        if ((tmp = FixTags.FORMATTED_IN_THE_MONEY.get(msg)) != null) {
            updates.add(FixTags.FORMATTED_IN_THE_MONEY.fixId(), MktDataField.IN_THE_MONEY, m_inTheMoneyFormatted, tmp);
            m_inTheMoneyFormatted = tmp;
        }

        if ((tmp = FixTags.TOTAL_BENEFITS.get(msg)) != null) {
            updates.add(FixTags.TOTAL_BENEFITS.fixId(), MktDataField.TOTAL_BENEFITS, m_totalBenefits, tmp);
            m_totalBenefits = tmp;
        }

        if ((tmp = FixTags.OPTIMAL_ACTION.get(msg)) != null) {
            updates.add(FixTags.OPTIMAL_ACTION.fixId(), MktDataField.OPTIMAL_ACTION, m_optimalAction, tmp);
            m_optimalAction = tmp;
        }

        if ((tmp = FixTags.RELATED_POSITION_DATA.get(msg)) != null) {
                updates.add(FixTags.RELATED_POSITION_DATA.fixId(), MktDataField.RELATED_POSITIONS, m_relatedPositions, tmp);
            m_relatedPositions = tmp;
        }
        if ((tmp = FixTags.RELATED_POSITIONS_ALL_DATA.get(msg)) != null) {
               updates.add(FixTags.RELATED_POSITIONS_ALL_DATA.fixId(), MktDataField.RELATED_POSITIONS_ALL, m_relatedPositionsAll, tmp);
           m_relatedPositionsAll = tmp;
        }

        if ((tmp = FixTags.MARK_PRICE.get(msg)) != null) {
        	   updates.add(FixTags.MARK_PRICE.fixId(), MktDataField.MARK_PRICE, m_markPrice, tmp);
        	   m_markPrice = tmp;
        }

        if ((tmp = FixTags.FUT_OPEN_INTEREST.get(msg)) != null) {
            updates.add(FixTags.FUT_OPEN_INTEREST.fixId(), MktDataField.FUT_OPEN_INTEREST, m_futOpenInterest, tmp);
            m_futOpenInterest = tmp;
        }

        if ((tmp = FixTags.LAST_YIELD.get(msg)) != null) {
            updates.add(FixTags.LAST_YIELD.fixId(), MktDataField.LAST_YIELD, m_lastYield, tmp);
            m_lastYield = tmp;
        }
        
        if ((tmp = FixTags.ISSUE_DATE.get(msg)) != null) {
            updates.add(FixTags.ISSUE_DATE.fixId(), MktDataField.ISSUE_DATE, m_issueDate, tmp);
            m_issueDate = tmp;
        }

        if ((tmp = FixTags.CURRENCY.get(msg)) != null) {
            updates.add(FixTags.CURRENCY.fixId(), MktDataField.CURRENCY, m_currency, tmp);
            m_currency = tmp;
        }


        if ((tmp = FixTags.LAST_TRADING_DATE.get(msg)) != null) {
            updates.add(FixTags.LAST_TRADING_DATE.fixId(), MktDataField.LAST_TRADING_DATE, m_lastTradingDate, tmp);
            m_lastTradingDate = tmp;
        }

        if ((tmp = FixTags.BOND_REPORT.get(msg)) != null) {
            updates.add(FixTags.BOND_REPORT.fixId(), MktDataField.BOND_REPORT, m_bondReport, tmp);
            m_bondReport = tmp;
        }

        // bVal is reused for the next two Boolean tags.
        Boolean bVal = FixTags.CAN_CLOSE_POSITION.get(msg);
        if (bVal != null) {
            updates.add(FixTags.CAN_CLOSE_POSITION.fixId(), MktDataField.CAN_CLOSE_POSITION, m_canClosePosition, bVal);
            m_canClosePosition = bVal;
        }
        bVal = FixTags.BASE_VALUE_CONVERSION.get(msg);
        if (bVal != null) {
            updates.add(FixTags.BASE_VALUE_CONVERSION.fixId(), MktDataField.BASE_VALUE_CONVERSION, m_hasBaseValueConversion, bVal);
            m_hasBaseValueConversion = bVal;
        }
        bVal = FixTags.SHOW_POSITION_CONTEXT.get(msg);
        // Ignored completely, both field and change set, unless the feature is allowed, so
        // showPositionContext then stays false.
        if (bVal != null && Control.instance().allowedFeatures().allowShowPositionContext()) {
            updates.add(FixTags.SHOW_POSITION_CONTEXT.fixId(), MktDataField.SHOW_POSITION_CONTEXT, m_showPositionContext, bVal);
            m_showPositionContext = bVal;
        }

        // availableReutersCDSections
        if (BaseUtils.isNotNull((tmp = FixTags.REUTERS2_CD_SECTIONS.get(msg)))) {
            // The raw ids are stored for every non-empty tag. The parsed lists are replaced only
            // when at least one id maps to a known section, so a tag with only unknown ids keeps
            // the previous sections.
            m_rawCDSectionsNames = parseCdSectionsData(tmp);
            PairData parsedData = parseCdSections(m_rawCDSectionsNames);
            List newCDSections = (List) parsedData.valOne();
            List newCDSectionsNames = (List) parsedData.valTwo();
            if (newCDSections != null && !newCDSections.isEmpty()) {
                m_availableCDSections = newCDSections;
                updates.add(FixTags.REUTERS2_CD_SECTIONS.fixId(), MktDataField.REUTERS2_CD_SECTIONS,
                        m_availableCDSectionsNames, newCDSectionsNames);
                m_availableCDSectionsNames = newCDSectionsNames;
            }
        }
        
        if (BaseUtils.isNotNull((tmp = FixTags.CONTRACT_DETAILS_SECTIONS_4.get(msg)))) {
            // Three outcomes. On ATWS with contract details 4 allowed, the tag becomes a section
            // map. Otherwise, if the monolith webapp is allowed, a value with the widget prefix
            // becomes the widget string. In every other case the widget string is reset to null.
            if (Control.instance().allowedFeatures().contractDetails4Allowed() && AppType.currentApp() == AppType.ATWS) {
                Map webSectionsAndParamsCD4ToSet = new HashMap();
                // Groups are split by GRP_SEP, and each group is split by FLD_SEP into a section
                // id and optional parameters; parts after the second are ignored. A repeated id
                // keeps its last parameters. For example, "s1" FLD "p1" GRP "s2" gives {s1=p1,
                // s2=null}.
                List pairs = StringUtils.split(tmp, FixUtils.GRP_SEP);
                for (Iterator pairIter = pairs.iterator(); pairIter.hasNext();) {
                    String currPair = (String) pairIter.next();
                    List currPairSplit = StringUtils.split(currPair, FixUtils.FLD_SEP);
                    int currSplitsNo = currPairSplit.size();
                    if (currSplitsNo > 0) {
                        String sectId = (String) currPairSplit.get(0);
                        String sectParams;
                        if (currSplitsNo > 1) {
                            sectParams = (String) currPairSplit.get(1);
                        }
                        else {
                            sectParams = null;
                        }
                        webSectionsAndParamsCD4ToSet.put(sectId, sectParams);
                    }
                }
                updates.add(FixTags.CONTRACT_DETAILS_SECTIONS_4.fixId(), MktDataField.CONTRACT_DETAILS_SECTIONS_4,
                        m_webSectionsAndParamsCD4,
                        webSectionsAndParamsCD4ToSet);
                m_webSectionsAndParamsCD4 = webSectionsAndParamsCD4ToSet;
            }
            else if (AllowedFeatures.allowImpactCDMonolithWebapp()) { 
                if (tmp.startsWith(IMPACT_CD_WIDGETS_PREFIX)) {
                    // Strips the prefix; a value made of the prefix alone becomes an empty string.
                    tmp = IMPACT_CD_WIDGETS_PREFIX.length() > tmp.length() ? null : tmp.substring(IMPACT_CD_WIDGETS_PREFIX.length());
                    updates.add(FixTags.CONTRACT_DETAILS_SECTIONS_4.fixId(), MktDataField.CONTRACT_DETAILS_SECTIONS_4,
                            m_cdMonolithWebappWidgets,
                            tmp);
                    m_cdMonolithWebappWidgets = tmp;
                }
                else { 
                    // A value without the prefix clears the widget string and reports the change.
                    updates.add(FixTags.CONTRACT_DETAILS_SECTIONS_4.fixId(), MktDataField.CONTRACT_DETAILS_SECTIONS_4,
                            m_cdMonolithWebappWidgets,
                            null);                  
                        m_cdMonolithWebappWidgets = null;
                }
                
            }
            else {
                // The feature is off here, so any stored widget string is cleared and the change
                // reported.
                updates.add(FixTags.CONTRACT_DETAILS_SECTIONS_4.fixId(), MktDataField.CONTRACT_DETAILS_SECTIONS_4,
                        m_cdMonolithWebappWidgets,
                        null);
                m_cdMonolithWebappWidgets = null;
            }
    
        }

        // bValue is a second Boolean local, reused below for the conditional order and tax lot
        // flags.
        Boolean bValue = FixTags.IMPACT_TRADE_ELIGIBLE.get(msg);
        if (bValue != null) {
            updates.add(FixTags.IMPACT_TRADE_ELIGIBLE.fixId(), MktDataField.IMPACT_TRADE_ELIGIBLE, m_impactTradeEligible, bValue);
            m_impactTradeEligible = bValue;
        }
        
        if (BaseUtils.isNotNull((tmp = FixTags.QUOTE_INFO_AND_PERMISSIONS.get(msg)))) {
            // String.split takes a regular expression, but ";" is literal. Trailing empty entries
            // are dropped, so "a;b;" yields two ids.
            String[] ids = tmp.split(";");
            updates.add(FixTags.QUOTE_INFO_AND_PERMISSIONS.fixId(), MktDataField.QUOTE_INFO_AND_PERMISSIONS,
                    m_quoteInfoAndPermissionIds,
                    ids);
            m_quoteInfoAndPermissionIds = ids;
        }
        
        if ((tmp = FixTags.SHORTABLE_SHARES.get(msg)) != null) {
                updates.add(FixTags.SHORTABLE_SHARES.fixId(), MktDataField.SHORTABLE_SHARES, m_shortableShares, tmp);
                m_shortableShares = tmp;
        }
        
        iVal = FixTags.SHORTABLE_SHARES_RAW.get(msg);
        if (iVal != null) {
            updates.add(FixTags.SHORTABLE_SHARES_RAW.fixId(), MktDataField.SHORTABLE_SHARES_RAW, m_shortableSharesRaw, iVal);
            m_shortableSharesRaw = iVal;
        }

        if ((tmp = FixTags.MARGIN_COMBINED.get(msg)) != null) {
                updates.add(FixTags.MARGIN_COMBINED.fixId(), MktDataField.MARGIN_COMBINED, m_marginCombined, tmp);
                m_marginCombined = tmp;
        }

        if ((tmp = FixTags.SSO_SERVICE_PARAMS.get(msg)) != null) {
            updates.add(FixTags.SSO_SERVICE_PARAMS.fixId(), MktDataField.SSO_SERVICE_PARAMS, m_ssoServiceParams, tmp);
            m_ssoServiceParams = tmp;
        }
        
        if ((tmp = FixTags.MARKET_VALUE_LONG.get(msg)) != null) {
            updates.add(FixTags.MARKET_VALUE_LONG.fixId(), MktDataField.MARKET_VALUE_LONG, m_marketValueLong, tmp);
            m_marketValueLong = tmp;
        }
        
        ConidEx ce = conidExchObj();
        // Compliance annotation is read only for negative conids. If createFromBaseMessage returns
        // null, the previous annotation stays.
        if (ce != null && ce.conid() < 0) {
            AccountAnnotateData annotateData = AccountAnnotateData.createFromBaseMessage(msg);
            if (annotateData != null) {
                updates.add(FixTags.COMPLIANCE_ANNOTATE_FIELD.fixId(), MktDataField.COMPLIANCE_ANNOTATION, m_accountAnnotateData, annotateData);
                m_accountAnnotateData = annotateData;
            }
        }
        
        if (BaseUtils.isNotNull((tmp = FixTags.MARGIN.get(msg)))) {
            try {
                // If parsing fails, the error is logged and both the previous margin and the
                // change set stay as they were.
                JSONObject marginJson = new JSONObject(tmp);
                updates.add(FixTags.MARGIN.fixId(), MktDataField.MARGIN,
                        m_margin, marginJson);
                m_margin = marginJson;
            }
            catch (JSONException e) {
                m_logger.err(".onMarketDataImpl can't parse margin info as JSON. Data: " + tmp);
            }
        }
        
        if ((tmp = FixTags.IMPLIED_VOLATILITY_MKT.get(msg)) != null) {
            updates.add(FixTags.IMPLIED_VOLATILITY_MKT.fixId(), MktDataField.IMPLIED_VOLATILITY, m_impliedVolatility, tmp);
            m_impliedVolatility = tmp;
        }
        
        if ((tmp = FixTags.PROFIT_PROBABILITY.get(msg)) != null) {
            updates.add(FixTags.PROFIT_PROBABILITY.fixId(), MktDataField.PROFIT_PROBABILITY, m_profitProbability, tmp);
            m_profitProbability = tmp;
        }

        if ((tmp = FixTags.MAX_LOSS.get(msg)) != null) {
            updates.add(FixTags.MAX_LOSS.fixId(), MktDataField.MAX_LOSS, m_maxLoss, tmp);
            m_maxLoss = tmp;
        }

        if ((tmp = FixTags.BREAK_EVEN.get(msg)) != null) {
            updates.add(FixTags.BREAK_EVEN.fixId(), MktDataField.BREAK_EVEN, m_breakEven, tmp);
            m_breakEven = tmp;
        }

        if ((tmp = FixTags.MAX_RETURN.get(msg)) != null) {
            updates.add(FixTags.MAX_RETURN.fixId(), MktDataField.MAX_RETURN, m_maxReturn, tmp);
            m_maxReturn = tmp;
        }

        if ((tmp = FixTags.OPEN_INTEREST.get(msg)) != null) {
            updates.add(FixTags.OPEN_INTEREST.fixId(), MktDataField.OPEN_INTEREST, m_openInterest, tmp);
            m_openInterest = tmp;
        }

        if ((tmp = FixTags.BREAK_EVEN_PERCENTAGE.get(msg)) != null) {
            updates.add(FixTags.BREAK_EVEN_PERCENTAGE.fixId(), MktDataField.BREAK_EVEN_PERCENTAGE, m_breakEvenPercentage, tmp);
            m_breakEvenPercentage = tmp;
        }

        if ((tmp = FixTags.BREAK_EVEN_SELL.get(msg)) != null) {
            updates.add(FixTags.BREAK_EVEN_SELL.fixId(), MktDataField.BREAK_EVEN_NEG, m_breakEvenSell, tmp);
            m_breakEvenSell = tmp;
        }

        if ((tmp = FixTags.PROFIT_PROBABILITY_SELL.get(msg)) != null) {
            updates.add(FixTags.PROFIT_PROBABILITY_SELL.fixId(), MktDataField.PROFIT_PROBABILITY_SELL, m_profitProbabilitySell, tmp);
            m_profitProbabilitySell = tmp;
        }

        if ((tmp = FixTags.BREAK_EVEN_PERCENTAGE_SELL.get(msg)) != null) {
            updates.add(FixTags.BREAK_EVEN_PERCENTAGE_SELL.fixId(), MktDataField.BREAK_EVEN_PERCENTAGE_SELL, m_breakEvenPercentageSell, tmp);
            m_breakEvenPercentageSell = tmp;
        }

        if ((tmp = FixTags.MULTIPLIER.get(msg)) != null) {
            updates.add(FixTags.MULTIPLIER.fixId(), MktDataField.MULTIPLIER, m_multiplier, tmp);
            m_multiplier = tmp;
        }

        if ((tmp = FixTags.SPREAD.get(msg)) != null) {
            updates.add(FixTags.SPREAD.fixId(), MktDataField.SPREAD, m_spread, tmp);
            m_spread = tmp;
        }
        
        if ((tmp = FixTags.MARKET_TRADING_HOUR_STATUS.get(msg)) != null) {
            updates.add(FixTags.MARKET_TRADING_HOUR_STATUS.fixId(), MktDataField.MARKET_TRADING_HOUR_STATUS, m_marketTradingHourStatus, tmp);
            // Linear search over the constants. With no match the previous status stays, while the
            // change set still records the raw text.
            for (MktOpenStatus ii: MktOpenStatus.values()) {
                if (ii.key().equals(tmp)) {
                    m_marketTradingHourStatus = ii;
                    break;
                }
            }
        }
        
        if ((tmp = FixTags.FUND_TOTAL_NET_EXPENSE.get(msg)) != null) {
            updates.add(FixTags.FUND_TOTAL_NET_EXPENSE.fixId(), MktDataField.FUND_TOTAL_NET_EXPENSE, m_totalNetExpense, tmp);
            m_totalNetExpense = tmp;
        }
        
        if ((tmp = FixTags.FUND_CLASSIFICATION_DETAILS.get(msg)) != null) {
            updates.add(FixTags.FUND_CLASSIFICATION_DETAILS.fixId(), MktDataField.FUND_CLASSIFICATION_DETAILS, m_fundClassificationDetails, tmp);
            m_fundClassificationDetails = tmp;
        }
        
        lVal = FixTags.MARKET_TIME_TILL_CLOSE.get(msg);
        if (lVal != null) {
            updates.add(FixTags.MARKET_TIME_TILL_CLOSE.fixId(), MktDataField.MARKET_TIME_TILL_CLOSE, m_marketTimeTillClose, lVal);
            m_marketTimeTillClose = lVal;
        }
        
        lVal = FixTags.MARKET_TIME_TILL_OPEN.get(msg);
        if (lVal != null) {
            updates.add(FixTags.MARKET_TIME_TILL_OPEN.fixId(), MktDataField.MARKET_TIME_TILL_OPEN, m_marketTimeTillOpen, lVal);
            m_marketTimeTillOpen = lVal;
        }
        
        bValue = FixTags.ALLOW_IN_CONDITIONAL_ORDERS.get(msg);
        if (bValue != null) {
            updates.add(FixTags.ALLOW_IN_CONDITIONAL_ORDERS.fixId(), MktDataField.ALLOW_IN_CONDITIONAL_ORDERS, m_allowInConditionalOrders, bValue);
            m_allowInConditionalOrders = bValue;
        }
        
        bValue = FixTags.CAN_SHOW_TAXLOTS.get(msg);
        if (bValue != null) {
            updates.add(FixTags.CAN_SHOW_TAXLOTS.fixId(), MktDataField.CAN_SHOW_TAXLOTS, m_canShowTaxLots, bValue);
            m_canShowTaxLots = bValue;
        }
        
        if ((tmp = FixTags.CONIDEX_FLIPPED.get(msg)) != null) {
            updates.add(FixTags.CONIDEX_FLIPPED.fixId(), MktDataField.CONIDEX_FLIPPED, m_conidExFlipped, tmp);
            m_conidExFlipped = tmp;
        }
        
        if ((tmp = FixTags.CLOSE_TRADE_DATE.get(msg)) != null) {
            updates.add(FixTags.CLOSE_TRADE_DATE.fixId(), MktDataField.CLOSE_TRADE_DATE, m_closeTradeDate, tmp);
            m_closeTradeDate = tmp;
        }

        if ((tmp = FixTags.PARENT_LIPPER_ID.get(msg)) != null) {
            updates.add(FixTags.PARENT_LIPPER_ID.fixId(), MktDataField.PARENT_LIPPER_ID, m_parentLipperId, tmp);
            m_parentLipperId = tmp;
        }

        if ((tmp = FixTags.FUND_EXCHANGE_TYPE.get(msg)) != null) {
            updates.add(FixTags.FUND_EXCHANGE_TYPE.fixId(), MktDataField.FUND_EXCHANGE_TYPE, m_fundExchangeType, tmp);
            m_fundExchangeType = tmp;
        }

        // Whether the market data availability tag is present decides how listeners are notified
        // below.
        tmp = FixTags.MARKET_DATA_AVAILABILITY.get(msg);
        
        // Read once, so the null check and the calls use the same container even if m_listeners is
        // replaced meanwhile.
        MktDataListeners listeners = m_listeners;
        if (listeners != null) {
            if (tmp != null) { // availability msg
                listeners.notifyListeners(this, updates);
            }
            else {
                // Without the availability tag, the flags collected in the change set are passed
                // along with it.
                listeners.notifyListeners(updates.flags(), this, updates);
            }
        	
            // The partition listener is told only when this message carried partition data.
            if (partitionData != null) {
                 listeners.notifyPartitionListener(this);
            }
        }
    }

    @Override
    public synchronized void clear(boolean fullClear) {
        // A partial clear resets realtime, position and analytic fields and keeps the listeners. A
        // full clear also drops timezone, historic vol, bond report, underlying conids, section
        // data, the tax lot flag and the listener container.
        super.clear(fullClear);
        
        m_lastSize = null;

        m_changePrice = null;
        m_changePriceFormatted = null;
        m_changePercent = null;
        m_timeValuePercent = null;
        m_bidPrice = null;
        m_bidSize = null;  
        m_askPrice = null;
        m_askSize = null;
        m_dailyPnl = null;
        m_dailyPnlPercent = null;
        m_unrealizedPnlPercent = null;
        m_realizedPnl = null;
        m_volume = null;
        m_volumeRaw = null;
        m_feeRate = null;
        m_high = null;
        m_low = null;
        m_open = null;
        m_close = null;
        m_priorClose = null;
        m_avgDailyVolume = null;
        m_pe = null;
        m_eps = null;
        m_costBasis = null;
        m_position = null;
        m_formattedPosition = null;
        m_marketValue = null;
        m_marketValueLong = null;
        m_averagePrice = null;
        m_unrealizedPnl = null;
        m_formattedUnrealizedPnl = null;
        m_52weekOpen = null;
        m_52weekHigh = null;
        m_52weekLow = null;
        m_dividend = null;
        m_dividendYield = null;
        m_exDate = null;
        m_pcratio = null;
        m_marketcap = null;
        m_account = null;
        
        m_histVolPct = null;
        m_histVolClosePct = null;
        m_partitionAllocationData = null;
        m_delta = null;
        m_gamma = null;
        m_theta = null;
        m_vega = null;
        
        m_askNBBOExchangeCodes = null;
        m_bidNBBOExchangeCodes = null;
        m_lastNBBOExchangeCodes = null;
        
        // Resets the snapshot time, the pending flag and the last request time together.
        this.clearSnapshotTimestamps();
        
        m_vwap = null;
        m_ivLastHistVolPct = null;
        
        m_putCallInterest = null;
        m_putCallVolume = null;
        m_optVolume = null;
        m_optVolumeChange = null;
        m_ivLast = null;
        m_ivClose = null;
        m_ivChange = null;
        m_ivForExpiry = null;
        m_midPrice = null;
        m_partialCloseComboPosition = null;
        m_relatedPositions = null;
        m_relatedPositionsAll = null;
        m_markPrice = null;
        m_futOpenInterest = null;
        m_lastYield = null;
        
        m_impactTradeEligible = null;
        // Reset to FALSE rather than null; canClosePosition gives false either way.
        m_canClosePosition = Boolean.FALSE;
        m_margin = null;
        m_quoteInfoAndPermissionIds = null;
        m_shortableShares = null;
        m_shortableSharesRaw = null;
        m_marginCombined = null;
        m_ssoServiceParams = null;
        m_impliedVolatility = null;
        m_multiplier = null;
        m_spread = null;
        
        m_marketTradingHourStatus = null;
        m_marketTimeTillClose = null;
        m_marketTimeTillOpen = null;
        m_fundClassificationDetails = null;
        m_totalNetExpense = null;
        
        m_hasBaseValueConversion = null;
        m_breakEven = null;
        m_breakEvenSell = null;
        m_maxLoss = null;
        m_maxReturn = null;
        m_profitProbability = null;
        m_profitProbabilitySell = null;
        m_breakEvenPercentage = null;
        m_breakEvenPercentageSell = null;

        m_conidExFlipped = null;
        m_availablePriceTriggerMethodIds = null;
        
        // A full clear nulls m_listeners before the check below, so no listener is notified in
        // that case.
        if (fullClear) {
            m_exchangeTimezone = null;
            m_histVol = null;
            m_optImpVol = null;  
            m_listeners = null;
            m_bboExchange = null;
       	    m_bondReport = null;
            m_underlyingConid = null;
            m_ultimateUnderlyingConid = null;
            m_webSectionsAndParamsCD4 = null;
            m_cdMonolithWebappWidgets = null;
            m_canShowTaxLots = null;
        }
        
        // After a partial clear, every listener is told that all realtime fields changed, with no
        // change set.
        MktDataListeners lists = m_listeners;
        if (lists != null) {
            lists.notifyListeners(MktDataField.ALL_REALTIME, this, null);
            lists.notifyPartitionListener(this);
        }
    }
    
    public void clearOnAccountChange() {
        // Starts from the base class changes plus margin. Each non-null account-dependent field
        // then gets an entry and is nulled; fields already null add nothing.
        MktDataChangesSet updates = clearOnAccountChangeImp();
        
        if (m_position != null) {
            updates.add(FixTags.POSITION.fixId(), MktDataField.POSITION, m_position, null);
            m_position = null;
        }
        if (m_formattedPosition != null) {
            updates.add(FixTags.FORMATTED_POSITION.fixId(), MktDataField.FORMATTED_POSITION, m_formattedPosition, null);
            m_formattedPosition = null;
        }
        if (m_averagePrice != null) {
            updates.add(FixTags.AVERAGE_PRICE.fixId(), MktDataField.AVERAGE_PRICE, m_averagePrice, null);
            m_averagePrice = null;
        }
        if (m_unrealizedPnl != null) {
            updates.add(FixTags.UNREALIZED_PNL.fixId(), MktDataField.UNREALIZED_PNL, m_unrealizedPnl, null);
            m_unrealizedPnl = null;
        }
        if (m_dailyPnl != null) {
            updates.add(FixTags.DAILY_PNL.fixId(), MktDataField.DAILY_PNL, m_dailyPnl, null);
            m_dailyPnl = null;
        }
        if (m_dailyPnlPercent != null) {
            updates.add(FixTags.DAILY_PNL_PERC.fixId(), MktDataField.DAILY_PNL_PCT, m_dailyPnlPercent, null);
            m_dailyPnlPercent = null;
        }
        if (m_realizedPnl != null) {
            updates.add(FixTags.REALIZED_PNL.fixId(), MktDataField.REALIZED_PNL, m_realizedPnl, null);
            m_realizedPnl = null;
        }
        if (m_formattedUnrealizedPnl != null) {
            updates.add(FixTags.FORMATTED_UNREALIZED_PNL.fixId(), MktDataField.FORMATTED_UNREALIZED_PNL, m_formattedUnrealizedPnl, null);
            m_formattedUnrealizedPnl = null;
        }
        
        // Listeners are not notified when no account-dependent field had a value.
        if (!updates.isEmpty()) {
            MktDataListeners lists = m_listeners;
            if (lists != null) {
                lists.notifyListeners(updates.flags(), this, updates);
                lists.notifyPartitionListener(this);
            }
        }
    }
    
    /** Clears fields that depends on selected trading account */ 
    @Override
    public MktDataChangesSet clearOnAccountChangeImp() {
        // Partition data is dropped without an entry. Margin gets an entry only if it was set, and
        // is nulled either way.
        MktDataChangesSet updates = super.clearOnAccountChangeImp();
        
        m_partitionAllocationData = null;
        if (m_margin != null) {
            updates.add(FixTags.MARGIN.fixId(), MktDataField.MARGIN, m_margin, null);
        }
        m_margin = null;
        
        return updates;
    }
    
    /**
     * Afterwards getPassedFromSnapshot falls back to a request time of zero, so it returns now
     * minus 0, the current epoch millis, until a request time or snapshot is recorded.
     */
    public void clearSnapshotTimestamps() {
        m_snapshotTime = null;
        snapshotRequestSent().set( false);
        m_lastSnapshotRequestTime = 0;
    }
    
    public void subscribe(IRecordListener listener) {
        // Requests market data itself whenever the listener changes the flags.
        subscribe(listener, false);
    }
    
    public synchronized boolean subscribe(IRecordListener listener, boolean singleEntryRequest) {
        // A null listener is logged and rejected before any state changes.
        if (listener == null) {
            S.warning("Ignored: record.subscribe with null listener on " + this);
            return false;
        }
    
        boolean request = false;
        
        // The container is created on the first subscribe; unsubscribe may drop it again.
        if (m_listeners == null) {
            m_listeners = new MktDataListeners();
        }
    
        // Snapshot of the flags before the add, compared against the flags that add returns.
        ArrayList oldFlags = new ArrayList(m_listeners.flags());
        String prevPartFlags = m_listeners.partitionFlags();
        if (Control.logAll()) {
            m_logger.debug(".subscribe lst BEFORE ADD " + listenersToStr());
        }
        List addedFlags = m_listeners.add(listener);
        if (Control.logAll()) {
            m_logger.debug(".subscribe Listener added for record: " + this);
            m_listeners.printListeners(this);
        }
        String partFlags = m_listeners.partitionFlags();
        // A request is due when MktDataField.isChanged reports a difference between the old flags
        // and the added ones, or when the partition flag string changed.
        if (MktDataField.isChanged(oldFlags, addedFlags)
                || !BaseUtils.equals(prevPartFlags, partFlags)) {
            request = true;
        }
        Control control = Control.instance();
        // With singleEntryRequest the method does not call requestMktData, and the caller can act
        // on the returned value instead.
        if (!singleEntryRequest) {
            if (request) {
                control.requestMktData();
            }
        }
        // Called on every subscribe, whether or not the flags changed.
        control.marketDataAvailabilityListener();
        try {
            // Passes the current state to the new listener with no change set. An exception from
            // the listener is logged and does not undo the subscription.
            listener.onRecordChanged(this, null); //notify listener immediately
        }
        catch(Throwable t) {
            m_logger.err(".subscribe record notify error: " + Log.errorDetails(t), t);
        }
        if (Control.logAll()) {
            m_logger.log(".subscribe lst " + listener.flags() + " ADDED  " + listenersToStr(), true);
        }
        
        // True when the flags changed and a new market data request is due.
        return request;
    }

    public final String listenersToStr() {
        // Gives "EMPTY" when there is no container, otherwise the flags plus the partition flags.
        return m_listeners == null ? "EMPTY" : m_listeners.flags() + " PP=" + BaseUtils.notNull(m_listeners.partitionFlags());
    }
    
    public synchronized boolean unsubscribe(IRecordListener listener) {
    	// Requests market data itself when the flags change, and clears data after the last flag
    	// unless keepDataOnUnsubscribe is set.
    	return unsubscribe(listener, false);
    }
    
    public synchronized boolean unsubscribe(IRecordListener listener, boolean singleEntryRequest) {
    	return unsubscribe(listener, singleEntryRequest, false);
    }
    
    /** 
     * @param skipClear do not clear data if true
     */
    public synchronized boolean unsubscribe(IRecordListener listener, boolean singleEntryRequest, boolean skipClear) {
        // A null listener is logged and rejected; the result is false.
        if (listener == null) {
            m_logger.warning(".unsubscribe Ignored: record.unsubscribe with null listener on " + this);
            return false;
        }
        boolean result = false;
        if (m_listeners != null) {
            if (Control.logAll()) {
                m_logger.debug(".unsubscribe Record lst BEFORE REMOVE " + listenersToStr());
            }
    
            // Flags and partition flags are copied before the removal so they can be compared
            // after it.
            ArrayList prevFlags = new ArrayList(m_listeners.flags());
            String prevPartFlags = m_listeners.partitionFlags();
            m_listeners.remove(listener);
            if (Control.logAll()) {
                m_logger.debug(".unsubscribe Listener removed for record: " + this);
                m_listeners.printListeners(this);
            }
            List currentFlags = m_listeners.flags();
        	String partFlags = m_listeners.partitionFlags();
        	boolean changed = MktDataField.isChanged(prevFlags, currentFlags)
        	        || !BaseUtils.equals(prevPartFlags, partFlags);
            // Same batching rule as subscribe: with singleEntryRequest the caller handles the
            // request.
            if (!singleEntryRequest && changed) {
                Control.instance().requestMktData();
            }
            result = changed;
            // Data is cleared only when this removal took away the last flag and neither
            // keepDataOnUnsubscribe nor skipClear is set. clear(false) still notifies through the
            // container before it is dropped.
            if (currentFlags.size() == 0 && changed) {
                if (!m_keepDataOnUnsubscribe &&  !skipClear) {
                    clear(false);
                    m_listeners = null;
                }
            }
            if (Control.logAll()) {
                m_logger.log(".unsubscribe Record lst " + listener.flags() + " Removed  " + listenersToStr(), true);
            }
        }
        
        // True when the removal changed the requested flags.
        return result;
    }
    
    public boolean subscribeLegs(final IRecordListener listener, boolean singleEntryRequest) {
        // Returns what the last leg's subscribe returned; false for a non-combo contract.
        return subscribeUnsubscribeLegs(true, listener, singleEntryRequest);
    }
    
    public boolean unsubscribeLegs(final IRecordListener listener, boolean singleEntryRequest) {
        // Returns what the last leg's unsubscribe returned; false for a non-combo contract.
        return subscribeUnsubscribeLegs(false, listener, singleEntryRequest);
    }

    public final boolean subscribeUnsubscribeLegs(boolean subscribe, final IRecordListener listener, boolean singleEntryRequest) {
        ConidEx ce = conidExchObj();
        // For a contract that is not a combo, nothing is done and false is returned.
        boolean combo = ce.isCombo();
        boolean result = false;
        if (combo) {
            Control control = Control.instance();
            for (Iterator i = ce.legs().iterator(); i.hasNext(); ) {
                ConidEx.ComboLeg leg = (ConidEx.ComboLeg) i.next();
                // Leg records come from Control, keyed by the leg conidEx, this record's conidEx
                // and the position context request.
                Record legRecord = control.getLegRecord(leg.legConidEx(), conidExchObj(), positionContextRequest());
                if (subscribe) {
                    // result is overwritten for each leg, so it reflects only the last leg
                    // processed.
                    result = legRecord.subscribe(listener, singleEntryRequest);
                }
                else {
                    result = legRecord.unsubscribe(listener, singleEntryRequest);
                }
            }
            // After all legs are unsubscribed, a leg listener's stored flags are reset.
            if (!subscribe) {
                // reset the flags stored by the leg listener
                if (listener instanceof ILegRecordListener) {
                    ((ILegRecordListener)listener).clearStoredFlags();
                }
            }            
        }
        return result;
    }
    
    public List getLegsList() {
        // Returns an empty list for non-combos, otherwise one record per leg in leg order, fetched
        // the same way as in subscribeUnsubscribeLegs.
        Control control = Control.instance();
        ConidEx ce = conidExchObj();
        List result = new ArrayList();
        if (ce.isCombo()) {
            for (Iterator i = ce.legs().iterator(); i.hasNext(); ) {
                ConidEx.ComboLeg leg = (ConidEx.ComboLeg) i.next();
                Record legRecord = control.getLegRecord(leg.legConidEx(), conidExchObj(), positionContextRequest());
                result.add(legRecord);
            }
        }
        return result;
    }
    
    /**
     * @return market requst in case fields are requested, and null otherwise.
     */
    public synchronized MarketRequest createMktDataRequest() {
    	// Local copy so the checks and the request use one container.
    	MktDataListeners listeners = m_listeners;
    	if (listeners != null) {
	        List udFlags = listeners.flags();
	        String partitionFlags = listeners.partitionFlags();
	        // Nothing to request without field flags or partition flags; the method then returns
	        // null.
	        if (!S.isNull(udFlags) || BaseUtils.isNotNull(partitionFlags)) {
	            Integer expiryType = null;
	            // The expiry type is sent only when some listener asked for the EXPIRY_TYPE field.
	            if (udFlags.contains(MktDataField.EXPIRY_TYPE)) {
	                expiryType = m_expiryType;
	            }    
	            // Built from this record's server id and conidEx, with the field flags packed into
	            // a bit mask.
	            final MarketRequest request = new MarketRequest(serverId(), conidExch(),
	        			UDataFlagMask.createFromBits(udFlags), expiryType, partitionFlags, positionContextRequest());
	            if (m_parentConidExch != null) {
	                request.parentComboConidEx(m_parentConidExch.conIdExchange());
	            }
                request.isSortingSnapshot(m_isSortingSnapshot);
	            return request;
	        }
    	}
    	return null;
    }
    
    public void requestContractDetailsForced(final IContractDetailsProcessor callback, String tradingClass) {
        requestContractDetails(callback, tradingClass, true);
    }

    public void requestContractDetails(final IContractDetailsProcessor callback, String tradingClass) {
        requestContractDetails(callback, tradingClass, false);
    }

    public final void requestContractDetails(final IContractDetailsProcessor callback, String tradingClass, final boolean forced) {
        // Cached details go to the callback synchronously unless forced. Otherwise Control fetches
        // them, and the wrapper stores them on success before passing them on.
        if (contractDetails() != null && !forced) {
            callback.onTypeMenu(contractDetails());
        }
        else {
            IContractDetailsProcessor cb = new IContractDetailsProcessor() {
                @Override
                public void onTypeMenu(ContractDetails data) {
                    // Stored first, so the caller's callback already sees the record updated.
                    Record.this.contractDetails(data);
                    if (S.debugEnabled()) {
                        S.debug("ContractDetails OK: underlying=" + data.underlying() + "; description=" + data.description()
                                + "; companyName=" + data.companyName() + "; listingExchange=" + data.listingExchange()
                                + "; availableChartPeriods=" + data.availableChartPeriods());
                    }
                    callback.onTypeMenu(data);
                }
                @Override
                public void fail(String reason) {
                    if (S.extLogEnabled()) {
                       Record.this.m_logger.log("ContractDetails FAIL: " + reason);
                    }
                    // A failure is passed through unchanged and nothing is cached.
                    callback.fail(reason);
                }
            };
            Control.instance().requestContractDetails(conidExch(), cb, tradingClass);
        }
    }

    @Override
    public String toString() {
        // hashCode tells apart records with the same conidEx in logs.
        return "Record[m_conidExch=" + conidExch() + ", " + contractDetails() + "]@" + hashCode();
    }
    
    public String account() {
        return m_account;
    }

    public AccountAnnotateData accountAnnotateData() {
        return m_accountAnnotateData;
    }

    public String askNBBOExchangeCodes() {
        return m_askNBBOExchangeCodes;
    }

    public String askPrice() {
        return m_askPrice;
    }

    public String askSize() {
        return m_askSize;
    }

    public List availableCDSections() {
        return m_availableCDSections;
    }

    public void availableCDSections(List availableCDSections) {
        m_availableCDSections = availableCDSections;
    }

    public List availableCDSectionsNames() {
        return m_availableCDSectionsNames;
    }

    public List availablePriceTriggerMethodIds() {
        return m_availablePriceTriggerMethodIds;
    }

    public String averagePrice() {
        return m_averagePrice;
    }

    public String avgDailyVolume() {
        return m_avgDailyVolume;
    }

    public String bboExchangeKeys() {
        return m_bboExchange;
    }

    public String bidNBBOExchangeCodes() {
        return m_bidNBBOExchangeCodes;
    }

    public String bidPrice() {
        return m_bidPrice;
    }

    public String bidSize() {
        return m_bidSize;
    }

    public String bondReport() {
        return m_bondReport;
    }

    public String breakEven() {
        return m_breakEven;
    }

    public String breakEvenNeg() {
        return m_breakEvenSell;
    }

    public String breakEvenPercentage() {
        return m_breakEvenPercentage;
    }

    public String breakEvenPercentageNeg() {
        return m_breakEvenPercentageSell;
    }

    public Boolean canShowTaxLots() {
        return m_canShowTaxLots;
    }

    public String cdMonolithWebappWidgets() {
        return m_cdMonolithWebappWidgets;
    }

    public String changePercent() {
        return m_changePercent;
    }

    public String changePrice() {
        return m_changePrice;
    }
    
    /**
     * Only these five fields are reset. Position, unrealized and realized pnl stay, and no change
     * set entries or notifications are produced.
     */
    public final void clearPositionData() {
        m_marketValue = null;
        m_averagePrice = null;
        m_costBasis = null;
        m_formattedUnrealizedPnl = null;
        m_dailyPnl = null;
    }

    public String close() {
        return m_close;
    }

    public String closeTradeDate() {
        return m_closeTradeDate;
    }

    public String conidExFlipped() {
        return m_conidExFlipped;
    }

    public String costBasis() {
        return m_costBasis;
    }

    public String currency() {
        return m_currency;
    }

    public String dailyPnl() {
        return m_dailyPnl;
    }

    public String dailyPnlPercent() {
        return m_dailyPnlPercent;
    }

    public String delta() {
        return m_delta;
    }

    public String dividend() {
        return m_dividend;
    }

    public String dividendYield() {
        return m_dividendYield;
    }

    public String eps() {
        return m_eps;
    }

    public String exDate() {
        return m_exDate;
    }

    public String exchangeTimezone() {
        return m_exchangeTimezone;
    }

    public Integer expiryType() {
        return m_expiryType;
    }

    public void expiryType(Integer expiryType) {
        m_expiryType = expiryType;
    }

    public String feeRate() {
        return m_feeRate;
    }

    public String formattedPosition() {
        return m_formattedPosition;
    }

    public String formattedUnrealizedPnl() {
        return m_formattedUnrealizedPnl;
    }

    public String fundClassificationDetails() {
        return m_fundClassificationDetails;
    }

    public String fundExchangeType() {
        return m_fundExchangeType;
    }

    public String futOpenInterest() {
        return m_futOpenInterest;
    }

    public String gamma() {
        return m_gamma;
    }

    public String high() {
        return m_high;
    }

    public String high52week() {
        return m_52weekHigh;
    }

    public String histVol() {
        return m_histVol;
    }

    public String histVolClosePct() {
        return m_histVolClosePct;
    }

    public String histVolPct() {
        return m_histVolPct;
    }

    public void impactBackendAnalystRating(String impactBackendAnalystRating) {
        m_impactBackendAnalystRating = impactBackendAnalystRating;
    }

    public String impactBackendCompanyName() {
        return m_impactBackendCompanyName;
    }

    public void impactBackendCompanyName(String impactBackendCompanyName) {
        m_impactBackendCompanyName = impactBackendCompanyName;
    }

    public void impactBackendIndustry(String impactBackendIndustry) {
        m_impactBackendIndustry = impactBackendIndustry;
    }

    public String impactBackendSymbol() {
        return m_impactBackendSymbol;
    }

    public void impactBackendSymbol(String impactBackendSymbol) {
        m_impactBackendSymbol = impactBackendSymbol;
    }

    public Boolean impactTradeEligible() {
        return m_impactTradeEligible;
    }

    public String impliedVolatility() {
        return m_impliedVolatility;
    }

    public Double inTheMoney() {
        return m_inTheMoney;
    }

    public String inTheMoneyFormatted() {
        return m_inTheMoneyFormatted;
    }

    public final void isSortingSnapshot(boolean isSortingSnapshot) {
        m_isSortingSnapshot = isSortingSnapshot;
    }

    public boolean isSortingSnapshot() {
        return m_isSortingSnapshot;
    }

    public String issueDate() {
        return m_issueDate;
    }

    public String ivChange() {
        return m_ivChange;
    }

    public String ivClose() {
        return m_ivClose;
    }

    public String ivForExpiry() {
        return m_ivForExpiry;
    }

    public String ivLast() {
        return m_ivLast;
    }

    public String ivLastHistVolPct() {
        return m_ivLastHistVolPct;
    }

    public void keepDataOnUnsubscribe(boolean keepDataOnUnsubscribe) {
        m_keepDataOnUnsubscribe = keepDataOnUnsubscribe;
    }

    public String lastNBBOExchangeCodes() {
        return m_lastNBBOExchangeCodes;
    }

    public String lastSize() {
        return m_lastSize;
    }

    public void lastSnapshotRequestTime(long lastSnapshotRequestTime) {
        m_lastSnapshotRequestTime = lastSnapshotRequestTime;
    }

    public String lastTradingDate() {
        return m_lastTradingDate;
    }

    public String lastYield() {
        return m_lastYield;
    }

    public String low() {
        return m_low;
    }

    public String low52week() {
        return m_52weekLow;
    }

    public JSONObject margin() {
        return m_margin;
    }

    public String marginCombined() {
        return m_marginCombined;
    }

    public String markPrice() {
        return m_markPrice;
    }

    public Long marketTimeTillClose() {
        return m_marketTimeTillClose;
    }

    public Long marketTimeTillOpen() {
        return m_marketTimeTillOpen;
    }

    public MktOpenStatus marketTradingHourStatus() {
        return m_marketTradingHourStatus;
    }

    public String marketValue() {
        return m_marketValue;
    }

    public String marketValueLong() {
        return m_marketValueLong;
    }

    public String marketcap() {
        return m_marketcap;
    }

    public String midPrice() {
        return m_midPrice;
    }

    public String multiplier() {
        return m_multiplier;
    }

    public String open() {
        return m_open;
    }

    public String open52week() {
        return m_52weekOpen;
    }

    public String openInterest() {
        return m_openInterest;
    }

    public String optImpVol() {
        return m_optImpVol;
    }

    public String optVolume() {
        return m_optVolume;
    }

    public String optVolumeChange() {
        return m_optVolumeChange;
    }

    public String optimalAction() {
        return m_optimalAction;
    }

    public void parentConidExch(ConidEx parentConidExch) {
        m_parentConidExch = parentConidExch;
    }

    public String parentLipperId() {
        return m_parentLipperId;
    }

    public String partialCloseComboPosition() {
        return m_partialCloseComboPosition;
    }

    public String pe() {
        return m_pe;
    }

    public String position() {
        return m_position;
    }

    public String positionContextRequest() {
        return m_positionContextRequest;
    }

    public void positionContextRequest(String positionContextRequest) {
        m_positionContextRequest = positionContextRequest;
    }

    public String priorClose() {
        return m_priorClose;
    }

    public String putCallInterest() {
        return m_putCallInterest;
    }

    public String putCallVolume() {
        return m_putCallVolume;
    }

    public String[] quoteInfoAndPermissionIds() {
        return m_quoteInfoAndPermissionIds;
    }

    public List rawCDSectionsNames() {
        return m_rawCDSectionsNames;
    }

    public String realizedPnl() {
        return m_realizedPnl;
    }

    public String relatedPositions() {
        return m_relatedPositions;
    }

    public String relatedPositionsAll() {
        return m_relatedPositionsAll;
    }

    public String shortableShares() {
        return m_shortableShares;
    }

    public Integer shortableSharesRaw() {
        return m_shortableSharesRaw;
    }

    public AtomicBoolean snapshotRequestSent() {
        return m_snapshotRequestSent;
    }

    public String snapshotTime() {
        return m_snapshotTime;
    }

    public String spread() {
        return m_spread;
    }

    public String ssoServiceParams() {
        return m_ssoServiceParams;
    }

    public String theta() {
        return m_theta;
    }

    public String timeValuePercent() {
        return m_timeValuePercent;
    }

    public String totalBenefits() {
        return m_totalBenefits;
    }

    public String totalNetExpense() {
        return m_totalNetExpense;
    }

    public String underlyingConid() {
        return m_underlyingConid;
    }

    public String unrealizedPnl() {
        return m_unrealizedPnl;
    }

    public String unrealizedPnlPercent() {
        return m_unrealizedPnlPercent;
    }

    public String vega() {
        return m_vega;
    }

    public String volume() {
        return m_volume;
    }

    public Integer volumeRaw() {
        return m_volumeRaw;
    }

    public String vwap() {
        return m_vwap;
    }

    public Map webSectionsAndParamsCD4() {
        return m_webSectionsAndParamsCD4;
    }

    public String changePriceFormatted() {
        // Computed on the first read after the cache was dropped. For a cash contract, a change of
        // "-0.0025" is served as "-25".
        if (m_changePriceFormatted == null) {
            m_changePriceFormatted = calcChangePriceFormatted(m_changePrice, secType(), priceRenderingHint());
        }
        return m_changePriceFormatted;
    }

    public boolean positionNotZero() {
        // False when the record has no conidEx. Otherwise PositionUtils decides, using this record
        // as IPositionProvider.
        return conidExchObj() != null && PositionUtils.positionNotZero(this);
    }

    public boolean positionBiggerThanZero() {
        // Delegates to PositionUtils with this record as position provider.
        return PositionUtils.positionBiggerThanZero(this);
    }

    public boolean positionLessThanZero() {
        return PositionUtils.positionLessThanZero(this);
    }

    public static String calcChangePriceFormatted(String changePrice, String secTypeKey, int priceRenderingHint) {
        // Reformats only for the cash security type with a non-null change and a hint that
        // BaseUtils.isNull accepts; everything else is returned unchanged. Single-character values
        // are left alone as well.
        if (SecType.CASH.key().equals(secTypeKey) && !BaseUtils.isNull(priceRenderingHint) && BaseUtils.isNotNull(changePrice)) {
            int length = changePrice.length();
            if (length > 1) {
                // Index where digits start: 1 after a leading plus or minus sign, otherwise 0.
                char startIdx = 0;
                if (changePrice.startsWith("-") || changePrice.startsWith("+")) {
                    startIdx = 1;
                }
                int stopIdx = -1;
                int unchangedValueEnd = startIdx;
                // Scans zeros and dots after the sign. stopIdx lands on the first other character,
                // and unchangedValueEnd on the last zero or dot seen.
                for (int i = startIdx; i < length; i++) {
                    char ch = changePrice.charAt(i);
                    if (ch == '0' || ch == '.') {
                        unchangedValueEnd = i;
                    }
                    else {
                        stopIdx = i;
                        break;
                    }
                }
                if (stopIdx < 0) { // only zeros and dots after the sign: keep the last one
                    stopIdx = unchangedValueEnd;
                }
                if (startIdx != stopIdx) { // strip leading zeros and dots after the sign
                    // Examples: "-0.0025" becomes "-25"; "0.000" becomes "0"; "+0" and "1.5" stay
                    // as they are because stopIdx equals startIdx.
                    changePrice = changePrice.substring(0, startIdx) + changePrice.substring(stopIdx);
                }
            }
        }
        return changePrice;
    }

    public static List parseCdSectionsData(String cdSections) {
        // String.split on commas drops trailing empty entries. Arrays.asList gives a fixed-size
        // list, so adding to m_rawCDSectionsNames throws UnsupportedOperationException.
        return Arrays.asList(cdSections.split(","));
    }
    public static PairData parseCdSections(List rawCdSectionsIds) {
        // Two parallel lists in one PairData: valOne holds section wrappers and valTwo their local
        // ids. Unknown ids are dropped from both, so the indices stay aligned.
        final List availableCdSections = new ArrayList();
        final List availableCdSectionsNames = new ArrayList();
        PairData data = new PairData(availableCdSections, availableCdSectionsNames);
        rawCdSectionsIds.forEach((rawId) -> {
            // Each raw id is mapped to a local id first. Only local ids that byId resolves are
            // kept.
            String localId = CdSectionWrapperId.localIdForR2Section((String) rawId);
            CdSectionWrapperId sectionWrapperId = CdSectionWrapperId.byId(localId);
            if (sectionWrapperId != null) {
                availableCdSections.add(sectionWrapperId);
                availableCdSectionsNames.add(localId);
            }
        });
        return data;
    }

    public PartitionAllocationData getPartitionAllocationData() {
        // Created on demand and stored, so later calls return the same container until clear or an
        // account change drops it.
        PartitionAllocationData res = m_partitionAllocationData;
        if (res == null) {
            res = new PartitionAllocationData();
            m_partitionAllocationData = res;
        }
        return res;
    }
    
    public String m_truncatedDescription;

    public String truncatedDescription() {
        // Computed once and cached while futures disambiguation is off. When it is on, whatever
        // was cached earlier, possibly null, is returned.
        if (BaseUtils.isNull(m_truncatedDescription) && !Control.instance().allowedFeatures().allowFuturesDisambiguation()) {
            m_truncatedDescription = StringUtils.truncateDescription(secType(), contractDescription1());
        }
        return m_truncatedDescription;
    }
    
    public String getShortSymbol() {
        SecType secType = SecType.get(secType());
        // For futures, cash, or a missing description, the truncated description is preferred when
        // there is one; otherwise description1 is used, and conidExch is the last resort.
        String tmpDesc = (SecType.isFuture(secType) 
                || SecType.isCash(secType)
                || BaseUtils.isNull(contractDescription1()))
                        && BaseUtils.isNotNull(truncatedDescription()) ? truncatedDescription() : contractDescription1();
        return BaseUtils.isNull(tmpDesc) ? conidExch() : tmpDesc;
    }

    public List getTimePeriodOrBarSizeList(TimeSeriesKey tsKey) {
        List ret = new ArrayList();
        if (tsKey != null) {
            CapabilityRecords chartCapabilities = getChartCapabilities();
            if (chartCapabilities != null) {
                String secType = secType();
                // Bar charts with no bar size offer time periods, bar charts with a bar size offer
                // bar sizes, and other chart types offer chart periods, each for this security
                // type.
                if (ChartType.isBarType(tsKey.chartType())) {
                    if (BaseUtils.isNull(tsKey.barSize())) {
                        ret.addAll(chartCapabilities.getSupportedTimePeriodsForBarChart(secType));
                    }
                    else {
                        ret.addAll(chartCapabilities.getBarSizes(secType));
                    }
                }
                else {
                    ret.addAll(chartCapabilities.getChartPeriods(secType));
                }
            }
            else {
                // Logged with a stack trace; the caller gets an empty list.
                S.err("getTimePeriodOrBarSizeList call with null chartCapabilities", new Exception("TRACE"));
            }
        }
        else {
            // A null key is logged with a stack trace and gives an empty list.
            S.err("getTimePeriodOrBarSizeList call with null tsKey", new Exception("TRACE"));
        }
        return ret;
    }

    public String parseBondData(String... key) {
        // Passes the keys to the shared data, which holds the bond data.
        return m_sharedRecordData.parseBondData(key);
    }

    public String parseAsxProductData(String key) {
        // Passes the key to the shared data, which holds the ASX product data.
        return m_sharedRecordData.parseAsxProductData(key);
    }
    
    /**
     * Trading-hour states. Their keys are matched against the market trading hour status tag, and
     * the display names are read from CL once, when the enum is initialised.
     */
    public enum MktOpenStatus {
        RTH("RTH", CL.get(CL.MARKET_OPEN)),       // Market open
        ORTH("ORTH", CL.get(CL.OUTSIDE_RTH)),     // Market open Outside RTH
        CLOSED("CLOSED", CL.get(CL.MARKET_CLOSED)),   // Market closed
        OVERNIGHT("OVERNIGHT", CL.get(CL.OVERNIGHT_TRADING)); // Overnight Trading

        String m_key;
        String m_displayName;
    
        MktOpenStatus(String key, String displayName) {
            m_key = key;
            m_displayName = displayName;
        }
    
        public String displayName() {
            return m_displayName;
        }
    
        public String key() {
            return m_key;
        }
    }

    /**
     * Companion record used for sorting snapshots; getSortingSnapshotRecord links the two records
     * to each other.
     */
    public Record m_sortingSnapshotRecord;

    public Record getSortingSnapshotRecord() {
        // Fetched lazily from the sorting snapshot manager and flagged as a sorting snapshot, with
        // a back link so each record points at the other.
        if (m_sortingSnapshotRecord == null) {
            Record record = Control.instance().getSortingSnapshotRecordManager().getRecord(conidExchObj(), null, null);
            m_sortingSnapshotRecord = record;
            record.isSortingSnapshot(true);
            m_sortingSnapshotRecord.m_sortingSnapshotRecord = this;
        }
        return m_sortingSnapshotRecord;
    }

    /**
     *
     * @return passed from request snapshot if data is not received. Or from snapshot time 
     */
    public long getPassedFromSnapshot() {
        // Reference time: the snapshot time corrected by the server time difference, when no
        // request is pending and both are usable. Otherwise the last request time is used.
        long snapshotTime = 0;
        long now = System.currentTimeMillis();
        if (!snapshotRequestSent().get()) {
            // use snapshot time if possible, taking into account server time shift
            if (BaseUtils.isNotNull(m_snapshotTime)) {
                try {
                    snapshotTime = Long.parseLong(m_snapshotTime);
                    long timeShift = Control.instance().serverTimeDiff();
                    // Long.MAX_VALUE from serverTimeDiff means no difference is known, so the
                    // request time is used instead.
                    snapshotTime = timeShift != Long.MAX_VALUE ? snapshotTime - timeShift : m_lastSnapshotRequestTime;
                }
                catch (NumberFormatException e) {
                    // A snapshot time that is not a number falls back to the request time and is
                    // logged.
                    snapshotTime = m_lastSnapshotRequestTime;
                    m_logger.warning(".getPassedFromSnapshot parse error for '" + m_snapshotTime
                            + "' - use m_lastSnapshotRequestTime=" + m_lastSnapshotRequestTime);
                }
            }
            else {
                m_logger.warning(".getPassedFromSnapshot no snapshot time - use m_lastSnapshotRequestTime=" + m_lastSnapshotRequestTime);
                snapshotTime = m_lastSnapshotRequestTime;
            }
        }
        else {
            m_logger.warning(".getPassedFromSnapshot snapshotRequestSent, no yet response - use m_lastSnapshotRequestTime=" + m_lastSnapshotRequestTime);
            // While a request is still pending, the elapsed time is measured from when it was
            // sent.
            snapshotTime = m_lastSnapshotRequestTime;
        }
        // Example: snapshot time "1000500" with a shift of 500 gives 1000000; at now = 1003000 the
        // result is 3000 ms.
        return now - snapshotTime;
    }
}
