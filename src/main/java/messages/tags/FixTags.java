package messages.tags;

import java.util.HashMap;
import java.util.Map;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.MapIntToString;

/**
 * The numeric tags of the wire format, each with the type of its value. A descriptor reads its
 * value from a message (null when absent or unparsable) and builds the tag to add to one.
 */
public final class FixTags {
    // Requests and replies
    /** Message type; the first field of every message on the wire (as in FIX). */
    public static final StringTagDescription MSG_TYPE = new StringTagDescription(35);
    /** Request id; a reply repeats the id of its request. */
    public static final StringTagDescription REQUEST_ID = new StringTagDescription(1);
    /** Server id of a market-data record ("Q"+n); market data replies are keyed by it. */
    public static final StringTagDescription SERVER_ID = new StringTagDescription(2);
    /** Contract id with exchange, as ConidEx.conIdExchange() gives it. */
    public static final StringTagDescription CONIDEX = new StringTagDescription(3);
    public static final StringTagDescription TRADING_CLASS = new StringTagDescription(4);
    /** Encoded UDataFlagMask of the requested market-data fields. */
    public static final StringTagDescription MKT_DATA_FLAGS = new StringTagDescription(5);
    public static final StringTagDescription PARTITION_FLAGS = new StringTagDescription(6);
    public static final StringTagDescription POSITION_CONTEXT = new StringTagDescription(7);
    public static final StringTagDescription PARENT_COMBO_CONIDEX = new StringTagDescription(8);
    public static final BooleanTagDescription SORTING_SNAPSHOT = new BooleanTagDescription(9);
    public static final StringTagDescription LINK_TYPE = new StringTagDescription(10);
    /** Telemetry event as JSON text. */
    public static final StringTagDescription TELEMETRY_EVENT = new StringTagDescription(11);
    /** Free text, such as the reason of a failed request. */
    public static final StringTagDescription TEXT = new StringTagDescription(12);
    /** Set on a reply when the request succeeded; a failed one gives the reason in TEXT. */
    public static final BooleanTagDescription IS_OK = new BooleanTagDescription(14);
    /** Comma-separated feature codes the server allows for the session. */
    public static final StringTagDescription ALLOWED_FEATURES = new StringTagDescription(13);

    // Contract data shared by the records of one contract
    public static final StringTagDescription SYMBOL = new StringTagDescription(100);
    public static final StringTagDescription SEC_TYPE = new StringTagDescription(101);
    public static final StringTagDescription COMPANY_NAME = new StringTagDescription(102);
    public static final StringTagDescription LISTING_EXCHANGE = new StringTagDescription(103);
    public static final StringTagDescription CONTRACT_DESCRIPTION_1 = new StringTagDescription(104);
    public static final StringTagDescription CONTRACT_DESCRIPTION_2 = new StringTagDescription(105);
    public static final StringTagDescription CONTRACT_DESCRIPTION_3 = new StringTagDescription(106);
    public static final StringTagDescription CONTRACT_DESCRIPTION_4 = new StringTagDescription(107);
    public static final BooleanTagDescription IS_EVENT_TRADING = new BooleanTagDescription(108);
    public static final BooleanTagDescription ALLOW_RECURRING_INV = new BooleanTagDescription(109);
    public static final StringTagDescription AVAILABLE_CHART_PERIODS = new StringTagDescription(110);

    // Market data of a record
    public static final StringTagDescription ACCOUNT = new StringTagDescription(200);
    public static final BooleanTagDescription ALLOW_IN_CONDITIONAL_ORDERS = new BooleanTagDescription(201);
    public static final StringTagDescription ASK_NBBO_EXCHANGE_CODES = new StringTagDescription(202);
    public static final StringTagDescription ASK_PRICE = new StringTagDescription(203);
    public static final StringTagDescription ASK_SIZE = new StringTagDescription(204);
    public static final StringTagDescription AVAILABLE_COMBO_TYPES = new StringTagDescription(205);
    public static final StringTagDescription AVAILABLE_PRICE_TRIGGER_METHOD_IDS = new StringTagDescription(206);
    public static final StringTagDescription AVERAGE_PRICE = new StringTagDescription(207);
    public static final StringTagDescription AVG_DAILY_VOL = new StringTagDescription(208);
    public static final BooleanTagDescription BASE_VALUE_CONVERSION = new BooleanTagDescription(209);
    public static final StringTagDescription BBO_EXCHANGE = new StringTagDescription(210);
    public static final StringTagDescription BID_NBBO_EXCHANGE_CODES = new StringTagDescription(211);
    public static final StringTagDescription BID_PRICE = new StringTagDescription(212);
    public static final StringTagDescription BID_SIZE = new StringTagDescription(213);
    public static final StringTagDescription BOND_REPORT = new StringTagDescription(214);
    public static final StringTagDescription BREAK_EVEN = new StringTagDescription(215);
    public static final StringTagDescription BREAK_EVEN_PERCENTAGE = new StringTagDescription(216);
    public static final StringTagDescription BREAK_EVEN_PERCENTAGE_SELL = new StringTagDescription(217);
    public static final StringTagDescription BREAK_EVEN_SELL = new StringTagDescription(218);
    public static final BooleanTagDescription CAN_CLOSE_POSITION = new BooleanTagDescription(219);
    public static final BooleanTagDescription CAN_SHOW_TAXLOTS = new BooleanTagDescription(220);
    public static final StringTagDescription CHANGE_PERCENT = new StringTagDescription(221);
    public static final StringTagDescription CHANGE_PRICE = new StringTagDescription(222);
    public static final StringTagDescription CLOSE = new StringTagDescription(223);
    public static final StringTagDescription CLOSE_TRADE_DATE = new StringTagDescription(224);
    public static final StringTagDescription COMPLIANCE_ANNOTATE_FIELD = new StringTagDescription(225);
    public static final StringTagDescription CONIDEX_FLIPPED = new StringTagDescription(226);
    public static final StringTagDescription CONTRACT_DETAILS_SECTIONS_4 = new StringTagDescription(227);
    public static final StringTagDescription COST_BASIS = new StringTagDescription(228);
    public static final StringTagDescription CURRENCY = new StringTagDescription(229);
    public static final StringTagDescription DAILY_PNL = new StringTagDescription(230);
    public static final StringTagDescription DAILY_PNL_PERC = new StringTagDescription(231);
    public static final StringTagDescription DELTA_GREEK = new StringTagDescription(232);
    public static final StringTagDescription DIVIDEND = new StringTagDescription(233);
    public static final StringTagDescription DIVIDEND_YIELD = new StringTagDescription(234);
    public static final StringTagDescription EPS = new StringTagDescription(235);
    public static final StringTagDescription EXCHANGE_TIMEZONE = new StringTagDescription(236);
    public static final IntegerTagDescription EXPIRY_TYPE = new IntegerTagDescription(237);
    public static final StringTagDescription EX_DATE = new StringTagDescription(238);
    public static final StringTagDescription FEE_RATE = new StringTagDescription(239);
    public static final StringTagDescription FORMATTED_IN_THE_MONEY = new StringTagDescription(240);
    public static final StringTagDescription FORMATTED_POSITION = new StringTagDescription(241);
    public static final StringTagDescription FORMATTED_UNREALIZED_PNL = new StringTagDescription(242);
    public static final StringTagDescription FUND_CLASSIFICATION_DETAILS = new StringTagDescription(243);
    public static final StringTagDescription FUND_EXCHANGE_TYPE = new StringTagDescription(244);
    public static final StringTagDescription FUND_TOTAL_NET_EXPENSE = new StringTagDescription(245);
    public static final StringTagDescription FUT_OPEN_INTEREST = new StringTagDescription(246);
    public static final StringTagDescription GAMMA_GREEK = new StringTagDescription(247);
    public static final StringTagDescription HIGH = new StringTagDescription(248);
    public static final StringTagDescription HIGH_52_WEEK = new StringTagDescription(249);
    public static final StringTagDescription HISTORIC_VOL = new StringTagDescription(250);
    public static final StringTagDescription HISTORIC_VOL_CLOSE_PCT = new StringTagDescription(251);
    public static final StringTagDescription HISTORIC_VOL_PCT = new StringTagDescription(252);
    public static final BooleanTagDescription IMPACT_TRADE_ELIGIBLE = new BooleanTagDescription(253);
    public static final StringTagDescription IMPLIED_VOLATILITY_MKT = new StringTagDescription(254);
    public static final DoubleTagDescription IN_THE_MONEY = new DoubleTagDescription(255);
    public static final StringTagDescription ISSUE_DATE = new StringTagDescription(256);
    public static final StringTagDescription IV_CHANGE = new StringTagDescription(257);
    public static final StringTagDescription IV_CLOSE = new StringTagDescription(258);
    public static final StringTagDescription IV_FOR_EXPIRY = new StringTagDescription(259);
    public static final StringTagDescription IV_LAST = new StringTagDescription(260);
    public static final StringTagDescription IV_LAST_HIST_VOL_PCT = new StringTagDescription(261);
    public static final StringTagDescription LAST_NBBO_EXCHANGE_CODES = new StringTagDescription(262);
    public static final StringTagDescription LAST_PRICE = new StringTagDescription(263);
    public static final StringTagDescription LAST_SIZE = new StringTagDescription(264);
    public static final StringTagDescription LAST_TRADING_DATE = new StringTagDescription(265);
    public static final StringTagDescription LAST_YIELD = new StringTagDescription(266);
    public static final StringTagDescription LOW = new StringTagDescription(267);
    public static final StringTagDescription LOW_52_WEEK = new StringTagDescription(268);
    public static final StringTagDescription MARGIN = new StringTagDescription(269);
    public static final StringTagDescription MARGIN_COMBINED = new StringTagDescription(270);
    public static final StringTagDescription MARKETCAP = new StringTagDescription(271);
    public static final StringTagDescription MARKET_DATA_AVAILABILITY = new StringTagDescription(272);
    public static final LongTagDescription MARKET_TIME_TILL_CLOSE = new LongTagDescription(273);
    public static final LongTagDescription MARKET_TIME_TILL_OPEN = new LongTagDescription(274);
    public static final StringTagDescription MARKET_TRADING_HOUR_STATUS = new StringTagDescription(275);
    public static final StringTagDescription MARKET_VALUE = new StringTagDescription(276);
    public static final StringTagDescription MARKET_VALUE_LONG = new StringTagDescription(277);
    public static final StringTagDescription MARK_PRICE = new StringTagDescription(278);
    public static final StringTagDescription MAX_LOSS = new StringTagDescription(279);
    public static final StringTagDescription MAX_RETURN = new StringTagDescription(280);
    public static final StringTagDescription MID_PRICE = new StringTagDescription(281);
    public static final StringTagDescription MULTIPLIER = new StringTagDescription(282);
    public static final StringTagDescription OPEN = new StringTagDescription(283);
    public static final StringTagDescription OPEN_52_WEEK = new StringTagDescription(284);
    public static final StringTagDescription OPEN_INTEREST = new StringTagDescription(285);
    public static final StringTagDescription OPTIMAL_ACTION = new StringTagDescription(286);
    public static final StringTagDescription OPTIONS_IMPL_VOLATILITY = new StringTagDescription(287);
    public static final StringTagDescription OPTION_EXERCISE_ZIGZAG = new StringTagDescription(288);
    public static final StringTagDescription OPT_VOLUME = new StringTagDescription(289);
    public static final StringTagDescription OPT_VOLUME_CHANGE = new StringTagDescription(290);
    public static final StringTagDescription PARENT_LIPPER_ID = new StringTagDescription(291);
    public static final StringTagDescription PARTIAL_CLOSE_COMBO_POSITION = new StringTagDescription(292);
    public static final StringTagDescription PARTITIONED_POSITION_DATA = new StringTagDescription(293);
    public static final StringTagDescription PCRATIO = new StringTagDescription(294);
    public static final StringTagDescription PE = new StringTagDescription(295);
    public static final StringTagDescription POSITION = new StringTagDescription(296);
    public static final IntegerTagDescription PRICE_RENDIRING_HINT = new IntegerTagDescription(297);
    public static final StringTagDescription PRIOR_CLOSE = new StringTagDescription(298);
    public static final StringTagDescription PROFIT_PROBABILITY = new StringTagDescription(299);
    public static final StringTagDescription PROFIT_PROBABILITY_SELL = new StringTagDescription(300);
    public static final StringTagDescription PUT_CALL_INTEREST = new StringTagDescription(301);
    public static final StringTagDescription PUT_CALL_VOLUME = new StringTagDescription(302);
    public static final StringTagDescription QUOTE_INFO_AND_PERMISSIONS = new StringTagDescription(303);
    public static final StringTagDescription REALIZED_PNL = new StringTagDescription(304);
    public static final StringTagDescription RELATED_POSITIONS_ALL_DATA = new StringTagDescription(305);
    public static final StringTagDescription RELATED_POSITION_DATA = new StringTagDescription(306);
    public static final StringTagDescription REUTERS2_CD_SECTIONS = new StringTagDescription(307);
    public static final LongTagDescription SERVER_TIME = new LongTagDescription(308);
    public static final StringTagDescription SHORTABLE_SHARES = new StringTagDescription(309);
    public static final IntegerTagDescription SHORTABLE_SHARES_RAW = new IntegerTagDescription(310);
    public static final BooleanTagDescription SHOW_POSITION_CONTEXT = new BooleanTagDescription(311);
    public static final StringTagDescription SNAPSHOT_TIME = new StringTagDescription(312);
    public static final StringTagDescription SPREAD = new StringTagDescription(313);
    public static final StringTagDescription SSO_SERVICE_PARAMS = new StringTagDescription(314);
    public static final StringTagDescription THETA_GREEK = new StringTagDescription(315);
    public static final IntegerTagDescription TICKER = new IntegerTagDescription(316);
    public static final StringTagDescription TIME_VALUE_PERCENT = new StringTagDescription(317);
    public static final StringTagDescription TOTAL_BENEFITS = new StringTagDescription(318);
    public static final IntegerTagDescription ULTIMATE_UNDERLYING_CONID = new IntegerTagDescription(319);
    public static final IntegerTagDescription UNDERLYING_CONID = new IntegerTagDescription(320);
    public static final StringTagDescription UNREALIZED_PNL = new StringTagDescription(321);
    public static final StringTagDescription UNREALIZED_PNL_PERC = new StringTagDescription(322);
    public static final StringTagDescription VEGA_GREEK = new StringTagDescription(323);
    public static final StringTagDescription VOLUME = new StringTagDescription(324);
    public static final IntegerTagDescription VOLUME_RAW = new IntegerTagDescription(325);
    public static final StringTagDescription VWAP = new StringTagDescription(326);
    public static final LongTagDescription WIDE_PRICE_ATTRIBUTES = new LongTagDescription(327);
    public static final StringTagDescription YIELD_ASK = new StringTagDescription(328);
    public static final StringTagDescription YIELD_BID = new StringTagDescription(329);

    // Per-contract market data kept in SharedRecordData
    public static final IntegerTagDescription RESEARCH_CAPABILITIES = new IntegerTagDescription(400);
    public static final StringTagDescription CALENDAR_DAYS_TO_LTD = new StringTagDescription(401);
    public static final StringTagDescription BOND_FIXED_DATA = new StringTagDescription(402);
    public static final StringTagDescription TRADING_INELIGIBILITY_REASONS = new StringTagDescription(403);
    public static final BooleanTagDescription CAN_BE_TRADED = new BooleanTagDescription(404);
    public static final StringTagDescription ISIN = new StringTagDescription(405);
    public static final StringTagDescription IMPACT_EFFECT = new StringTagDescription(406);
    public static final StringTagDescription IMPACT_FLAG = new StringTagDescription(407);
    public static final IntegerTagDescription HAS_TRADING_PERMISSION = new IntegerTagDescription(408);
    public static final StringTagDescription CONTRACT_CLARIFICATION_TYPE = new StringTagDescription(409);
    public static final StringTagDescription EXCHANGE_LOCATION_ICON = new StringTagDescription(410);
    public static final StringTagDescription EXCHANGE_LOCATION = new StringTagDescription(411);
    public static final StringTagDescription ASSET_CLASS = new StringTagDescription(412);
    public static final StringTagDescription ASX_PRODUCT_DATA = new StringTagDescription(413);
    public static final BooleanTagDescription EXIT_STRATEGY_TOOL_AVAILABILITY = new BooleanTagDescription(414);
    public static final BooleanTagDescription PHYSICAL_DELIVERY = new BooleanTagDescription(415);
    public static final BooleanTagDescription SWAP_ALLOWED = new BooleanTagDescription(416);
    public static final BooleanTagDescription ESTIMATED_PRICE_RANGE_AVAILABILITY = new BooleanTagDescription(417);
    public static final StringTagDescription EXTERNAL_POSITION_HOLDER = new StringTagDescription(418);
    public static final StringTagDescription DIRECTED_EXCHANGE = new StringTagDescription(419);
    public static final BooleanTagDescription US_OVERNIGHT_TRADING = new BooleanTagDescription(420);
    public static final StringTagDescription FIN_LENS_ALIGNMENT = new StringTagDescription(421);
    public static final StringTagDescription FIN_LENS_FLAGS = new StringTagDescription(422);
    public static final StringTagDescription FUTURES_EXCHANGES = new StringTagDescription(423);
    public static final StringTagDescription PRICE_SCALE = new StringTagDescription(424);
    public static final StringTagDescription MIN_MOV = new StringTagDescription(425);
    public static final StringTagDescription MIN_MOV2 = new StringTagDescription(426);
    public static final BooleanTagDescription RESTRICT_CHART = new BooleanTagDescription(427);

    // Orders: submit, status, live order lists
    public static final LongTagDescription ORDER_ID = new LongTagDescription(500);
    /** Kept as text; callers convert it when they need a number. */
    public static final StringTagDescription PARENT_ORDER_ID = new StringTagDescription(501);
    public static final StringTagDescription LOCAL_ORDER_ID = new StringTagDescription(502);
    public static final StringTagDescription ORDER_STATUS = new StringTagDescription(503);
    public static final StringTagDescription ORDER_STATUS_DESCRIPTION = new StringTagDescription(504);
    public static final CharTagDescription SIDE = new CharTagDescription(505);
    public static final NumberTagDescription SIZE = new NumberTagDescription(506);
    public static final NumberTagDescription CASH_QUANTITY = new NumberTagDescription(507);
    public static final NumberTagDescription TOTAL_SIZE = new NumberTagDescription(508);
    public static final NumberTagDescription TOTAL_CASH_SIZE = new NumberTagDescription(509);
    public static final NumberTagDescription CUM_FILL = new NumberTagDescription(510);
    public static final IntegerTagDescription DISPLAY_SIZE = new IntegerTagDescription(511);
    public static final StringTagDescription ORDER_TYPE = new StringTagDescription(512);
    public static final StringTagDescription ORDER_SUBTYPE = new StringTagDescription(513);
    public static final DoubleTagDescription LIMIT_PRICE = new DoubleTagDescription(514);
    /** The limit price as the server formats it. */
    public static final StringTagDescription LIMIT_PRICE_STR = new StringTagDescription(515);
    public static final StringTagDescription STOP_PRICE = new StringTagDescription(516);
    public static final DoubleTagDescription OFFSET_AMOUNT = new DoubleTagDescription(517);
    public static final DoubleTagDescription OFFSET_PCT = new DoubleTagDescription(518);
    public static final DoubleTagDescription TRAILING_AMOUNT = new DoubleTagDescription(519);
    public static final StringTagDescription TRAILING_AMOUNT_UNIT = new StringTagDescription(520);
    public static final StringTagDescription TIF = new StringTagDescription(521);
    public static final StringTagDescription TIF_DURATION = new StringTagDescription(522);
    public static final StringTagDescription START_TIME = new StringTagDescription(523);
    public static final StringTagDescription END_TIME = new StringTagDescription(524);
    public static final BooleanTagDescription OUTSIDE_RTH = new BooleanTagDescription(525);
    public static final CharTagDescription OPTION_ACCT = new CharTagDescription(526);
    public static final StringTagDescription TOOL_ID = new StringTagDescription(527);
    public static final BooleanTagDescription MODIFY_CHILDREN = new BooleanTagDescription(528);
    /** Bit 1: close position; bit 2: midprice order with the maximal limit price. */
    public static final LongTagDescription ORDER_EXTRA_ATTRIBUTES = new LongTagDescription(529);
    public static final DoubleTagDescription LIMIT_PRICE_OFFSET = new DoubleTagDescription(530);
    public static final CharTagDescription ALLOCATION_METHOD = new CharTagDescription(531);
    public static final DoubleTagDescription ALLOCATION_PERCENTAGE = new DoubleTagDescription(532);
    public static final StringTagDescription ORDER_ORIGIN = new StringTagDescription(533);
    public static final StringTagDescription MUNI_COMPLIANCE_STR = new StringTagDescription(534);
    public static final StringTagDescription DECISION_MAKER = new StringTagDescription(535);
    public static final BooleanTagDescription USE_PRICE_MANAGEMENT_ALGO = new BooleanTagDescription(536);
    public static final DoubleTagDescription FX_QUANTITY = new DoubleTagDescription(537);
    public static final BooleanTagDescription CONVERSION_ORDER = new BooleanTagDescription(538);
    public static final LongTagDescription MANUAL_ORDER_TIME = new LongTagDescription(539);
    public static final BooleanTagDescription HAS_MANUAL_ORDER_TIME_UI = new BooleanTagDescription(540);
    public static final LongTagDescription MANUAL_ORDER_CANCEL_TIME = new LongTagDescription(541);
    public static final StringTagDescription ALGO_STRATEGY = new StringTagDescription(542);
    public static final StringTagDescription ALGO_STRATEGY_PARAMATERS = new StringTagDescription(543);
    /** Algo attributes: separated by \u001e, name and value within one by \u001d. */
    public static final StringTagDescription ALGO_ATTRIBS = new StringTagDescription(544);
    public static final IntegerTagDescription EUCOSTS_STATS = new IntegerTagDescription(545);
    /** JSON text carried by a message (order payload, CQE additional data, preview reply ...). */
    public static final StringTagDescription JSON_PAYLOAD = new StringTagDescription(546);
    public static final StringTagDescription SWAP_CONIDEX = new StringTagDescription(547);
    public static final BooleanTagDescription IS_IN_OCA_GROUP = new BooleanTagDescription(548);
    public static final StringTagDescription OCA_GROUP_ID = new StringTagDescription(549);
    public static final StringTagDescription OCA_GROUP_TYPE = new StringTagDescription(550);
    public static final BooleanTagDescription ORDER_DESC_PREVIEW_INCLUDE_CONTRACT_DESC = new BooleanTagDescription(551);
    public static final StringTagDescription WARNING_MESSAGE = new StringTagDescription(552);
    public static final StringTagDescription CQE_REJECT_REASON = new StringTagDescription(553);
    /** JSON the client questionnaire needs to resolve a warning; one per warning. */
    public static final StringTagDescription CQE_ADDITIONAL_DATA = new StringTagDescription(582);
    /** Present on a submit reply that asks the user to confirm. */
    public static final StringTagDescription MESSAGE_OPTIONS = new StringTagDescription(554);
    public static final BooleanTagDescription ALERT_ACTIVE = new BooleanTagDescription(555);
    public static final BooleanTagDescription ALLOW_DUPLICATE_OPPOSITE = new BooleanTagDescription(556);
    public static final IntegerTagDescription ATTACH_ORDER_TYPES = new IntegerTagDescription(557);
    public static final StringTagDescription FG_COLOR = new StringTagDescription(558);
    public static final StringTagDescription BG_COLOR = new StringTagDescription(559);
    public static final BooleanTagDescription ORDER_NOT_EDITABLE = new BooleanTagDescription(560);
    public static final BooleanTagDescription CANNOT_CANCEL_ORDER = new BooleanTagDescription(561);
    public static final StringTagDescription EDITABLE_FIELDS = new StringTagDescription(562);
    public static final StringTagDescription EXIT_STRATEGY_CHART_DESCRIPTION = new StringTagDescription(563);
    public static final StringTagDescription ORDER_DESCRIPTION = new StringTagDescription(564);
    public static final StringTagDescription ORDER_DESCRIPTION_WITH_CONTRACT = new StringTagDescription(565);
    public static final StringTagDescription ORDER_DESCRIPTION_WITH_CONTRACT_AND_EXCHANGE = new StringTagDescription(566);
    public static final StringTagDescription ORDER_JSON_PAYLOAD = new StringTagDescription(567);
    public static final StringTagDescription SIZE_AND_FILLS = new StringTagDescription(568);
    public static final CharTagDescription WORKING_INDICATOR = new CharTagDescription(569);
    public static final StringTagDescription FORMATTED_AUX_PRICE = new StringTagDescription(570);
    public static final StringTagDescription FORMATTED_CUM_FILL = new StringTagDescription(571);
    public static final StringTagDescription LIMIT_PRICE_OFFSET_FORMATTED = new StringTagDescription(572);
    public static final StringTagDescription OFFSET_AMOUNT_FORMATTED = new StringTagDescription(573);
    public static final StringTagDescription TRAILING_AMOUNT_FORMATTED = new StringTagDescription(574);
    /** Encoded UDataFlagMask of the live-order status filter. */
    public static final StringTagDescription ORDER_FILTER_DATA_FLAG = new StringTagDescription(575);
    /** Encoded UDataFlagMask of the extended order fields asked for. */
    public static final StringTagDescription DATA_FLAGS_EXTENDED = new StringTagDescription(576);
    public static final LongTagDescription OI_DATA_FLAGS = new LongTagDescription(577);
    public static final StringTagDescription OI_ORDER_ACTION = new StringTagDescription(578);
    public static final BooleanTagDescription INCLUDE_OCA_GROUP_ITEMS = new BooleanTagDescription(579);
    public static final BooleanTagDescription INCLUDE_OCA_GROUP_ATTACHED_ORDERS = new BooleanTagDescription(580);
    public static final IntegerTagDescription ORDER_LIST_RESULT_LIMIT = new IntegerTagDescription(581);
    /** When the order was placed, as "yyMMddHHmmss" in GMT. */
    public static final StringTagDescription ORDER_TIME = new StringTagDescription(583);
    /** A one-line summary of the order, such as "BUY 100 LMT 150.00". */
    public static final StringTagDescription ORDER_DETAILS_SHORT = new StringTagDescription(584);


    // Charts
    public static final StringTagDescription SOURCE_PRICE = new StringTagDescription(600);
    /** The span a chart covers ("2h", "1d" ...); absent when a bar size is given. */
    public static final StringTagDescription TIME_PERIOD = new StringTagDescription(601);
    public static final StringTagDescription BAR_SIZE = new StringTagDescription(602);
    public static final StringTagDescription CHART_TYPE = new StringTagDescription(603);
    public static final IntegerTagDescription MAX_BARS = new IntegerTagDescription(604);
    /** Volume indicators, separated by FixUtils.FLD_SEP. */
    public static final StringTagDescription CHART_INDICATORS = new StringTagDescription(605);
    /** Annotations, separated by FixUtils.FLD_SEP. */
    public static final StringTagDescription CHART_ANNOTATIONS = new StringTagDescription(606);
    /** The configured studies as a JSON array of arrays. */
    public static final StringTagDescription CHART_STUDIES = new StringTagDescription(607);
    public static final StringTagDescription CHART_PAN = new StringTagDescription(608);
    public static final StringTagDescription SOURCE_WIDGET = new StringTagDescription(609);
    /**
     * The bars of a chart reply, oldest first: bars separated by FixUtils.GRP_SEP, each bar being
     * open, high, low and close separated by FixUtils.FLD_SEP.
     */
    public static final StringTagDescription TIME_SERIES_DATA = new StringTagDescription(610);
    /** Low edges of the price bands, separated by FixUtils.FLD_SEP. */
    public static final StringTagDescription PRICE_LOW_EDGES = new StringTagDescription(611);
    /** Price increment of each band, separated by FixUtils.FLD_SEP. */
    public static final StringTagDescription PRICE_INCREMENTS = new StringTagDescription(612);
    /** Set on chart data that is a snapshot and gets no live updates. */
    public static final BooleanTagDescription CHART_SNAPSHOT = new BooleanTagDescription(613);
    /** The studies the server offers, as JSON. */
    public static final StringTagDescription STUDY_CONFIG = new StringTagDescription(614);
    /** The groups of the offered studies, as JSON. */
    public static final StringTagDescription STUDY_GROUP_CONFIG = new StringTagDescription(615);

    // Option chain data
    public static final StringTagDescription OPTION_CHAIN_DATA_KIND = new StringTagDescription(620);
    /**
     * Points of a performance chart by ascending price: points separated by FixUtils.GRP_SEP,
     * each being price and value separated by FixUtils.FLD_SEP.
     */
    public static final StringTagDescription PERFORMANCE_CHART_DATA = new StringTagDescription(621);
    public static final StringTagDescription PERFORMANCE_CHART_LABEL = new StringTagDescription(622);

    // Contract search
    public static final StringTagDescription SEARCH_TEXT = new StringTagDescription(630);
    public static final StringTagDescription SEARCH_BY = new StringTagDescription(631);
    public static final StringTagDescription SEARCH_TYPE = new StringTagDescription(632);

    // Trade page counters
    public static final StringTagDescription ORDERS_COUNT = new StringTagDescription(640);
    public static final StringTagDescription ALERTS_COUNT = new StringTagDescription(641);

    // Login and session (LoginMessage, LoginCommand)
    /** Routing name and user for the connection manager: "iserver/jsmith". */
    public static final StringTagDescription CONMAN_ROUTING = new StringTagDescription(700);
    public static final StringTagDescription CLIENT_VERSION = new StringTagDescription(701);
    public static final StringTagDescription REGION = new StringTagDescription(702);
    public static final StringTagDescription USERNAME = new StringTagDescription(703);
    /** Version of the login exchange: 6 for a login, 1 for a disconnect request. */
    public static final IntegerTagDescription VERSION = new IntegerTagDescription(704);
    public static final LongTagDescription AUTH_PARAMS_BIT_MASK = new LongTagDescription(705);
    public static final LongTagDescription AUTH_KEEP_SESSION_TOKENS_BIT_MASK = new LongTagDescription(706);
    public static final StringTagDescription AUTH_PARAMS_SHORT_TOKENS = new StringTagDescription(707);
    public static final StringTagDescription APP_NAME = new StringTagDescription(708);
    /** Device facts as "d=...;s=...;m=...;". */
    public static final StringTagDescription STATS_INFO = new StringTagDescription(709);
    public static final StringTagDescription DEVICE_TAG = new StringTagDescription(710);
    public static final StringTagDescription EMAIL_ADDRESS = new StringTagDescription(711);
    /** 0 a login, 1 a login that takes over a competing session, 2 a disconnect request. */
    public static final IntegerTagDescription COMPETING_STATE = new IntegerTagDescription(712);
    public static final LongTagDescription CLIENT_ID = new LongTagDescription(713);
    public static final BooleanTagDescription FIRST_TIME_USER = new BooleanTagDescription(714);
    public static final BooleanTagDescription REDIRECTED = new BooleanTagDescription(715);
    public static final BooleanTagDescription WHITE_LABELED_WB_TWS = new BooleanTagDescription(716);
    public static final StringTagDescription CLIENT_CAPABILITIES_EXTENDED = new StringTagDescription(717);
    public static final IntegerTagDescription READ_ONLY_ACCESS_MANAGEMENT = new IntegerTagDescription(718);
    public static final IntegerTagDescription AUTO_LOGOUT_TIMEOUT = new IntegerTagDescription(719);
    public static final BooleanTagDescription USED_SSL = new BooleanTagDescription(720);
    public static final StringTagDescription CHANGEABLE_CAPABILITY = new StringTagDescription(721);
    /** 0x4 paper (simulated) trading, 0x2 live. */
    public static final LongTagDescription USER_TRADING_MODE = new LongTagDescription(722);
    public static final StringTagDescription DEMO_EMAIL = new StringTagDescription(723);
    public static final StringTagDescription PRIV_LABEL_EXT = new StringTagDescription(724);
    public static final BooleanTagDescription GDPR_ALLOWED = new BooleanTagDescription(725);
    public static final StringTagDescription VERSION_RANGE = new StringTagDescription(726);
    /** A binary authentication message, hex encoded. */
    public static final StringTagDescription AUTH_MESSAGE = new StringTagDescription(727);
    public static final StringTagDescription AUTH_DATA_FLAG = new StringTagDescription(728);
    public static final StringTagDescription SERVICE_NAME = new StringTagDescription(729);
    public static final StringTagDescription AUTH_PARAMS = new StringTagDescription(730);
    public static final IntegerTagDescription AUTH_SESSION_ID = new IntegerTagDescription(731);
    /** Seconds between heartbeats the client sends. */
    public static final IntegerTagDescription HEARTBEAT_INTERVAL = new IntegerTagDescription(732);
    public static final IntegerTagDescription HEARTBEAT_TIMEOUT = new IntegerTagDescription(733);
    public static final BooleanTagDescription RECONNECT = new BooleanTagDescription(734);
    public static final StringTagDescription SERVER_NAME = new StringTagDescription(735);
    public static final StringTagDescription WATERMARK = new StringTagDescription(736);
    public static final StringTagDescription PREDEFINED_CONTRACTS = new StringTagDescription(737);
    public static final StringTagDescription UPGRADE_MESSAGE = new StringTagDescription(738);
    public static final StringTagDescription UPGRADE_TYPE = new StringTagDescription(739);
    public static final StringTagDescription UPGRADE_URL = new StringTagDescription(740);
    public static final StringTagDescription WHITE_LABELED_LOGO_ICON_URL = new StringTagDescription(741);
    public static final BooleanTagDescription WHITE_LABELED_USER = new BooleanTagDescription(742);
    public static final StringTagDescription WHITE_LABELED_ID = new StringTagDescription(743);
    public static final StringTagDescription WHITE_LABELED_SHORT_NAME = new StringTagDescription(744);
    public static final StringTagDescription WHITE_LABELED_NAME = new StringTagDescription(745);
    public static final IntegerTagDescription READ_ONLY_ACCESS_STATE = new IntegerTagDescription(746);
    public static final StringTagDescription SSO_BASE_URL = new StringTagDescription(747);
    public static final StringTagDescription STORAGE_VENDOR_TYPE = new StringTagDescription(748);
    public static final StringTagDescription STORAGE_VENDOR_ACCESS_KEY = new StringTagDescription(749);
    public static final StringTagDescription STORAGE_VENDOR_SERVER = new StringTagDescription(750);
    public static final StringTagDescription NSE_LINKS = new StringTagDescription(751);
    public static final StringTagDescription USER_ACCOUNT_TYPES = new StringTagDescription(752);
    public static final StringTagDescription PAPER_USER_NAME = new StringTagDescription(753);
    public static final StringTagDescription USER_NAME_FROM_ALIAS = new StringTagDescription(754);
    public static final StringTagDescription SERVER_BUILD_AND_REV = new StringTagDescription(755);
    public static final StringTagDescription PERMISSION_TIME_STAMP = new StringTagDescription(756);
    public static final IntegerTagDescription SNAPSHOT_REFRESH_TIMEOUT = new IntegerTagDescription(757);
    public static final IntegerTagDescription REFRESH_TIMEOUT = new IntegerTagDescription(758);
    public static final IntegerTagDescription SOCKET_DROP_TIMEOUT = new IntegerTagDescription(759);
    public static final StringTagDescription AUTH_SESSION_TOKEN_NAME = new StringTagDescription(760);
    public static final StringTagDescription CCP_SESSION_ID = new StringTagDescription(761);
    public static final StringTagDescription LOG_UPLOAD_KEY = new StringTagDescription(762);
    /** Set on a login reply when another session of the user is running. */
    public static final BooleanTagDescription COMPETITION = new BooleanTagDescription(763);
    public static final StringTagDescription REDIRECT_PEER = new StringTagDescription(764);
    public static final StringTagDescription URL = new StringTagDescription(765);
    /** Code of a failed login, as ServerErrorReason knows it. */
    public static final IntegerTagDescription ERROR_CODE = new IntegerTagDescription(766);
    public static final StringTagDescription MESSAGE_TITLE = new StringTagDescription(767);

    // Portfolio totals of an account (values as display text of the full amount)
    public static final StringTagDescription NET_LIQUIDATION = new StringTagDescription(900);
    public static final StringTagDescription BUYING_POWER = new StringTagDescription(901);
    public static final StringTagDescription TOTAL_CASH_VALUE = new StringTagDescription(902);
    public static final StringTagDescription FUNDS_ON_HOLD = new StringTagDescription(903);
    /** Set on a request that stops the subscription with the same request id. */
    public static final BooleanTagDescription UNSUBSCRIBE = new BooleanTagDescription(904);
    /** The login reply's session 'K' and the server's pc value, hex, as "k:pc" (start area, 2400-2599). */
    public static final StringTagDescription SESSION_TOKEN = new StringTagDescription(2400);

    // Trades (executions) of an account
    public static final StringTagDescription EXECUTION_ID = new StringTagDescription(1400);
    /** When the trade was made, as "yyyyMMdd-HH:mm:ss" in GMT. */
    public static final StringTagDescription TRADE_TIME = new StringTagDescription(1401);
    public static final StringTagDescription TRADE_PRICE = new StringTagDescription(1402);
    public static final DoubleTagDescription COMMISSION = new DoubleTagDescription(1403);
    public static final DoubleTagDescription NET_AMOUNT = new DoubleTagDescription(1404);
    /** Which days' trades a trades request asks for (TradesFilter). */
    public static final IntegerTagDescription TRADES_DAY_FLAGS = new IntegerTagDescription(1405);
    public static final StringTagDescription FORMATTED_SIZE = new StringTagDescription(1406);
    public static final StringTagDescription FORMATTED_SIDE = new StringTagDescription(1407);
    /** Where the trade was executed. */
    public static final StringTagDescription TRADE_EXCHANGE = new StringTagDescription(1408);
    /** Set on a trade that closed a position to cover a margin deficit. */
    public static final BooleanTagDescription LIQUIDATION_TRADE = new BooleanTagDescription(1409);
    // Contract details and market data (ids 1600-1799)
    /** Set on a market-data request that wants one snapshot of this kind (MktDataAvailability code). */
    public static final StringTagDescription SNAPSHOT_MKT_DATA = new StringTagDescription(1600);
    /** A contract search's results: one group per underlying (FixUtils.GRP_SEP), each of symbol, company name, conidEx and its sec types (";"), FixUtils.FLD_SEP between. */
    public static final StringTagDescription SEARCH_RESULTS = new StringTagDescription(1601);
    /** An order's status in short, for a row's status bubble. */
    public static final StringTagDescription SHORT_ORDER_STATUS = new StringTagDescription(1602);
    /** The Impact order row's texts of an order, when the server words them. */
    public static final StringTagDescription IMPACT_PRIMARY_DESCRIPTION = new StringTagDescription(1603);
    public static final StringTagDescription IMPACT_SECONDARY_DESCRIPTION = new StringTagDescription(1604);
    /** The symbol an exchange (swap) order buys. */
    public static final StringTagDescription SWAP_SYMBOL = new StringTagDescription(1605);
    public static final BooleanTagDescription PENDING_FUND = new BooleanTagDescription(1410);
    /** The bracket type of an attached order ("PT" profit taker, "SL" stop loss). */
    public static final StringTagDescription ATTACHED_ORDER_TYPE = new StringTagDescription(1200);
    /** A what-if preview is to carry the EU cost report for its PDF. */
    public static final BooleanTagDescription WHATIF_WITH_PDF = new BooleanTagDescription(1201);
    /** The id of each text of an order question (for "do not show again"). */
    public static final StringTagDescription MESSAGE_ID = new StringTagDescription(1202);
    /** The order question may be suppressed by the user. */
    public static final BooleanTagDescription SUPPRESSIBLE = new BooleanTagDescription(1203);
    /** The title of each text of an order question. */
    public static final StringTagDescription MESSAGE_HEADER = new StringTagDescription(1204);
    /** The order question is an advanced (warning) prompt. */
    public static final BooleanTagDescription ADVANCED_PROMPT = new BooleanTagDescription(1205);
    /** Login reply, one per account (beside ACCOUNT): whether the account's orders and cancels carry the time the user decided them. */
    public static final BooleanTagDescription MANUAL_ORDER_TIME_ACCOUNT = new BooleanTagDescription(1206);
    /** Login reply, one per account (beside ACCOUNT): whether the account may trade parts of a share, and so by amount. */
    public static final BooleanTagDescription FRACTIONAL_ACCOUNT = new BooleanTagDescription(1207);
    public static final StringTagDescription EXCH_EXEC_ID = new StringTagDescription(2600);
    public static final StringTagDescription EXCH_ORDER_ID = new StringTagDescription(2601);
    public static final BooleanTagDescription TAX_ELIGIBLE = new BooleanTagDescription(2602);
    public static final StringTagDescription INVEST_TRADE_NAME = new StringTagDescription(2603);
    public static final BooleanTagDescription RECURRING_INVESTMENT = new BooleanTagDescription(2604);

    private FixTags() {
    }

    private static volatile Map<Integer, FixTagDescription<?>> s_byFixId;

    /**
     * The description declared here for the tag id; an id not declared here is read as text.
     */
    public static FixTagDescription<?> description(int fixId) {
        Map<Integer, FixTagDescription<?>> byFixId = s_byFixId;
        if (byFixId == null) {
            byFixId = new HashMap<>();
            for (java.lang.reflect.Field field : FixTags.class.getFields()) {
                if (FixTagDescription.class.isAssignableFrom(field.getType())) {
                    try {
                        FixTagDescription<?> description = (FixTagDescription<?>) field.get(null);
                        byFixId.put(description.fixId(), description);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            s_byFixId = byFixId;
        }
        FixTagDescription<?> ret = byFixId.get(fixId);
        return ret != null ? ret : new StringTagDescription(fixId);
    }

    /**
     * A tag id with the conversion between its value type and the wire text. It reads its value
     * from a message or from the values of a received one (null when absent or unparsable), builds
     * the tag to add to a message (null for a null value, so nothing is sent), and writes a field
     * straight into wire text.
     */
    public abstract static class FixTagDescription<T> {
        private final int m_fixId;

        protected FixTagDescription(int fixId) {
            m_fixId = fixId;
        }

        public int fixId() {
            return m_fixId;
        }

        /** Parses wire text; returns null for null or text that is not a valid value. */
        public abstract T parse(String text);

        /** Wire text of a value. */
        public String toString(T value) {
            return String.valueOf(value);
        }

        /**
         * The tag holding the value; subclasses give their own tag type.
         * @param text the wire text the value was read from, or null
         */
        protected FixTag<T> createTag(T value, String text) {
            return new FixTag<>(this, value, text);
        }

        public T get(BaseMessage msg) {
            return msg.get(this);
        }

        public T get(MapIntToString values) {
            return parse(values.get(m_fixId));
        }

        public T fromStream(MapIntToString values) {
            return get(values);
        }

        /** The tag for the value, or null when the value is null. */
        public FixTag<T> mkTag(T value) {
            return value == null ? null : createTag(value, null);
        }

        /** The tag with this id copied from received values, or null when they lack it. */
        public FixTag<T> mkTag(MapIntToString values) {
            return mkTag(get(values));
        }

        /** The tag for wire text, or null when the text is null or not a valid value. */
        public FixTag<T> fromString(String text) {
            T value = parse(text);
            return value == null ? null : createTag(value, text);
        }

        /** Writes the field into wire text; a null value writes nothing. */
        public void toStream(StringBuffer sb, T value) {
            if (value != null) {
                FixParsingHelper.appendField(sb, m_fixId, toString(value));
            }
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "[" + m_fixId + "]";
        }
    }

    public static class StringTagDescription extends FixTagDescription<String> {
        public StringTagDescription(int fixId) {
            super(fixId);
        }

        @Override
        public String parse(String text) {
            return text;
        }

        @Override
        protected FixTag<String> createTag(String value, String text) {
            return new StringTag(this, value, text);
        }
    }

    public static class IntegerTagDescription extends FixTagDescription<Integer> {
        public IntegerTagDescription(int fixId) {
            super(fixId);
        }

        @Override
        public Integer parse(String text) {
            if (text == null) {
                return null;
            }
            try {
                return Integer.valueOf(text.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /** The value as an int, Integer.MAX_VALUE when the message does not carry it. */
        public int getInt(BaseMessage msg) {
            Integer value = get(msg);
            return value == null ? Integer.MAX_VALUE : value;
        }

        /** The value as an int, Integer.MAX_VALUE when the values lack it. */
        public int intFromStream(MapIntToString values) {
            Integer value = get(values);
            return value == null ? Integer.MAX_VALUE : value;
        }
    }

    public static class LongTagDescription extends FixTagDescription<Long> {
        public LongTagDescription(int fixId) {
            super(fixId);
        }

        @Override
        public Long parse(String text) {
            if (text == null) {
                return null;
            }
            try {
                return Long.valueOf(text.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    public static class DoubleTagDescription extends FixTagDescription<Double> {
        public DoubleTagDescription(int fixId) {
            super(fixId);
        }

        @Override
        public Double parse(String text) {
            if (text == null) {
                return null;
            }
            try {
                return Double.valueOf(text.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /** A quantity: whole numbers read as Long, others as Double. */
    public static class NumberTagDescription extends FixTagDescription<Number> {
        public NumberTagDescription(int fixId) {
            super(fixId);
        }

        @Override
        public Number parse(String text) {
            if (text == null) {
                return null;
            }
            String trimmed = text.trim();
            try {
                return Long.valueOf(trimmed);
            } catch (NumberFormatException e) {
                try {
                    return Double.valueOf(trimmed);
                } catch (NumberFormatException e2) {
                    return null;
                }
            }
        }
    }

    /** A one-character code (side, option account, allocation method ...). */
    public static class CharTagDescription extends FixTagDescription<Character> {
        public CharTagDescription(int fixId) {
            super(fixId);
        }

        @Override
        public Character parse(String text) {
            return text == null || text.isEmpty() ? null : text.charAt(0);
        }
    }

    /** Booleans travel as "1" and "0"; "Y" and "true" are also read as true. */
    /** The contract trades without commission for the user (contract details reply). */
    public static final BooleanTagDescription ZERO_COMMISSION = new BooleanTagDescription(1399);

    public static class BooleanTagDescription extends FixTagDescription<Boolean> {
        public BooleanTagDescription(int fixId) {
            super(fixId);
        }

        @Override
        public Boolean parse(String text) {
            if (text == null || text.isEmpty()) {
                return null;
            }
            return "1".equals(text) || "Y".equalsIgnoreCase(text) || "true".equalsIgnoreCase(text);
        }

        @Override
        public String toString(Boolean value) {
            return value ? "1" : "0";
        }

        /** True only when the message carries the tag with a true value. */
        public boolean isTrue(BaseMessage msg) {
            return Boolean.TRUE.equals(get(msg));
        }

        /** True only when the values hold the tag with a true value. */
        public boolean isTrue(MapIntToString values) {
            return Boolean.TRUE.equals(get(values));
        }
    }
}
