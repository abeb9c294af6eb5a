/*
 * Turns a CreateOrderRequest into the tags of an order submit message. Each OrderSubmitField
 * constant pairs a label and a FixTags entry with an mkTag override that reads one value from the
 * request. toMessage walks the shared FIELDS registry in the order fields were added through add
 * and copies every non-null tag into the message. A request that only links children by OCA
 * bypasses the registry and gets a single group flag. Several fields return null on purpose,
 * either to keep two mutually exclusive tags apart or to drop a value that is absent, disabled or
 * invalid.
 */
package orders;

import com.connection.util.BaseUtils;

import control.AllowedFeatures;

import java.util.ArrayList;
import java.util.List;

import messages.tags.FixTag;
import messages.tags.FixTags;

import utils.S;

public abstract class OrderSubmitFields {

    /**
     * Registry read by toMessage; its order is the order in which add was called, and that is the
     * order tags reach the message. It is a raw, unsynchronised static list shared by every
     * caller, so registration should finish before messages are built.
     */
    public static final List FIELDS = new ArrayList();

    /**
     * Appends without a duplicate check, so a field added twice emits its tag twice in every
     * message.
     */
    public static void add( OrderSubmitField field) {
        FIELDS.add( field);
    }

    /**
     * Copies request values into msg; a null result from any field means that tag is left out of
     * the message rather than sent empty.
     */
    public static void toMessage( CreateOrderRequest req, OrderSubmitMessage msg) {
        // An OCA-only link request carries just the IS_IN_OCA_GROUP flag; none of the registered
        // fields are consulted, so no price, size or account tags are written.
        if (req.onlyLinkChildrenByOca() ) {
            msg.add( FixTags.IS_IN_OCA_GROUP.mkTag( true ) );
        } else {
            // size is read once before the loop, so fields added to FIELDS during iteration are
            // not visited.
            for (int i = 0, size = FIELDS.size(); i < size; i++) {
                OrderSubmitField field = (OrderSubmitField)FIELDS.get( i);
                FixTag tag = field.mkTag( req);
                if (tag != null) {
                    msg.add( tag);
                }
            }
        }
    }

    public static final OrderSubmitField CONIDEX = new OrderSubmitField( "conidex", FixTags.CONIDEX) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.CONIDEX.mkTag( req.conidex() );
        }
    };

    public static final OrderSubmitField SWAP_CONIDEX = new OrderSubmitField( "swap_conidex", FixTags.SWAP_CONIDEX) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.SWAP_CONIDEX.mkTag( req.targetConidEx());
        }
    };

    public static final OrderSubmitField SIDE = new OrderSubmitField( "side", FixTags.SIDE) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.SIDE.mkTag( req.side());
        }
    };

    public static final OrderSubmitField ACCOUNT = new OrderSubmitField( "account", FixTags.ACCOUNT) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.ACCOUNT.mkTag( req.account() );
        }
    };

    /**
     * SIZE and CASH_QUANTITY both read req.size() and are switched by useCashQuantity, so at most
     * one of them emits. For size 500 with useCashQuantity false, SIZE carries 500 and
     * CASH_QUANTITY returns null; with it true the roles swap.
     */
    public static final OrderSubmitField SIZE = new OrderSubmitField( "size", FixTags.SIZE) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return req.useCashQuantity() ? null : FixTags.SIZE.mkTag( req.size() );
        }
    };

    /**
     * The amount comes from req.size(), not from cashOrderQuantity; that value goes out through
     * FX_QUANTITY instead.
     */
    public static final OrderSubmitField CASH_QUANTITY = new OrderSubmitField( "cash quantity", FixTags.CASH_QUANTITY) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return req.useCashQuantity() ? FixTags.CASH_QUANTITY.mkTag( req.size()) : null;
        }
    };

    public static final OrderSubmitField TIF = new OrderSubmitField( "tif", FixTags.TIF) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.TIF.mkTag( req.tif() );
        }
    };

    public static final OrderSubmitField ORDER_TYPE = new OrderSubmitField( "type", FixTags.ORDER_TYPE) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.ORDER_TYPE.mkTag( req.orderType() );
        }
    };

    /**
     * The request's double display size is converted to an int with S.safeDoubleToInt before
     * tagging.
     */
    public static final OrderSubmitField DISPLAY_SIZE = new OrderSubmitField( "display size", FixTags.DISPLAY_SIZE) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.DISPLAY_SIZE.mkTag( S.safeDoubleToInt( req.displaySize() ) );
        }
    };

    public static final OrderSubmitField LIMIT_PRICE = new OrderSubmitField( "limit price", FixTags.LIMIT_PRICE) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.LIMIT_PRICE.mkTag( req.limitPrice() );
        }
    };

    /**
     * The stop price is sent as a string: a null price or one that fails S.isValidValue passes
     * null to mkTag, otherwise Double.toString is used, so 101.5 becomes "101.5".
     */
    public static final OrderSubmitField STOP_PRICE = new OrderSubmitField( "stop price", FixTags.STOP_PRICE) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.STOP_PRICE.mkTag( req.stopPrice() != null && S.isValidValue( req.stopPrice().doubleValue() ) ? Double.toString( req.stopPrice().doubleValue() ) : null);
        }
    };
    
    public static final OrderSubmitField OFFSET_AMOUNT = new OrderSubmitField( "offset amount", FixTags.OFFSET_AMOUNT) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.OFFSET_AMOUNT.mkTag( req.offsetAmount());
        }
    };
    
    public static final OrderSubmitField OFFSET_PCT = new OrderSubmitField( "offset percent", FixTags.OFFSET_PCT) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.OFFSET_PCT.mkTag( req.offsetPercent());
        }
    };

    public static final OrderSubmitField TRAILING_AMOUNT = new OrderSubmitField( "trailing amount", FixTags.TRAILING_AMOUNT) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.TRAILING_AMOUNT.mkTag( req.trailingAmount());
        }
    };

    public static final OrderSubmitField TRAILING_AMOUNT_UNIT = new OrderSubmitField( "trailing amount unit", FixTags.TRAILING_AMOUNT_UNIT) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.TRAILING_AMOUNT_UNIT.mkTag( req.trailingAmountUnit());
        }
    };

    public static final OrderSubmitField START_TIME = new OrderSubmitField( "start time", FixTags.START_TIME) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.START_TIME.mkTag( req.startTime() );
        }
    };

    public static final OrderSubmitField END_TIME = new OrderSubmitField( "end time", FixTags.END_TIME) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.END_TIME.mkTag( req.endTime() );
        }
    };

    public static final OrderSubmitField OUTSIDE_RTH = new OrderSubmitField( "outside_rth", FixTags.OUTSIDE_RTH) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.OUTSIDE_RTH.mkTag( req.outsideRTH());
        }
    };

    public static final OrderSubmitField OPTION_ACCOUNT = new OrderSubmitField( "option_acct", FixTags.OPTION_ACCT) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.OPTION_ACCT.mkTag( req.optionAccount());
        }
    };

    public static final OrderSubmitField LOCAL_ORDER_ID = new OrderSubmitField( "local order id", FixTags.LOCAL_ORDER_ID) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.LOCAL_ORDER_ID.mkTag( req.localOrderId());
        }
    };

    public static final OrderSubmitField PARENT_ORDER_ID = new OrderSubmitField( "parent order id", FixTags.PARENT_ORDER_ID) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.PARENT_ORDER_ID.mkTag( req.parentOrderId() );
        }
    };

    public static final OrderSubmitField TOOL_ID = new OrderSubmitField( "tool id", FixTags.TOOL_ID) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.TOOL_ID.mkTag( req.toolId() );
        }
    };

    public static final OrderSubmitField ORDER_ID = new OrderSubmitField( "order id", FixTags.ORDER_ID) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.ORDER_ID.mkTag( req.orderID() );
        }
    };

    public static final OrderSubmitField MODIFY_CHILDREN = new OrderSubmitField( "modify_children", FixTags.MODIFY_CHILDREN) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.MODIFY_CHILDREN.mkTag( req.modifyChildren());
        }
    };

    /**
     * Packs two booleans into one numeric tag and emits nothing when neither applies.
     */
    public static final OrderSubmitField ORDER_EXTRA_ATTRIBUTES = new OrderSubmitField( "order extra attributes", FixTags.ORDER_EXTRA_ATTRIBUTES) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            // bit 1: close position, bit 2: midprice order with maximal limit price
            long val = (req.closePosition() != null && req.closePosition() ? 1 : 0);

            // Bit 2 is set only for a MIDPRICE order whose limit price equals Double.MAX_VALUE
            // exactly. A closing MIDPRICE order with that limit gives 1 | 2 = 3; a closing LIMIT
            // order gives 1.
            if (BaseUtils.equals( req.orderType(), OrderTypeToken.MIDPRICE.key()) && req.limitPrice() != null && req.limitPrice().doubleValue() == Double.MAX_VALUE) {
                val |= 2;
            }

            // A zero value is turned into null so the tag is not sent at all.
            return FixTags.ORDER_EXTRA_ATTRIBUTES.mkTag( val > 0 ? new Long( val) : null);
        }
    };

    public static final OrderSubmitField LIMIT_PRICE_OFFSET = new OrderSubmitField( "limit price offset", FixTags.LIMIT_PRICE_OFFSET) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.LIMIT_PRICE_OFFSET.mkTag( req.limitPriceOffset());
        }
    };

    public static final OrderSubmitField ALLOCATION_METHOD = new OrderSubmitField( "allocation method", FixTags.ALLOCATION_METHOD) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.ALLOCATION_METHOD.mkTag( req.allocationMethod());
        }
    };

    public static final OrderSubmitField ALLOCATION_PCT_CHANGE = new OrderSubmitField( "allocation pct. change", FixTags.ALLOCATION_PERCENTAGE) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.ALLOCATION_PERCENTAGE.mkTag( req.allocationPctChange());
        }
    };


    public static final OrderSubmitField ORDER_ORIGIN = new OrderSubmitField( "order_origin", FixTags.ORDER_ORIGIN) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.ORDER_ORIGIN.mkTag( req.orderOrigin());
        }
    };

    public static final OrderSubmitField MUNI_COMPLIANCE_STR = new OrderSubmitField( "muni_compliance_str", FixTags.MUNI_COMPLIANCE_STR) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.MUNI_COMPLIANCE_STR.mkTag( req.muniComplianceStr());
        }
    };

    public static final OrderSubmitField DECISION_MAKER = new OrderSubmitField( "decision_maker", FixTags.DECISION_MAKER) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.DECISION_MAKER.mkTag( req.decisionMaker());
        }
    };

    /**
     * Gated on the AllowedFeatures.s_enablePriceAlgoAttribute switch; while it is off this returns
     * null and toMessage leaves the attribute out whatever the request says.
     */
    public static final OrderSubmitField USE_PRICE_MANAGEMENT_ALGO = new OrderSubmitField( "use_price_management_algo", FixTags.USE_PRICE_MANAGEMENT_ALGO) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return AllowedFeatures.s_enablePriceAlgoAttribute.get() ? FixTags.USE_PRICE_MANAGEMENT_ALGO.mkTag( req.usePriceManagementAlgo()) : null;
        }
    };

    /**
     * Reads cashOrderQuantity, a value separate from the size that CASH_QUANTITY reuses.
     */
    public static final OrderSubmitField FX_QUANTITY = new OrderSubmitField( "cash_quantity_value", FixTags.FX_QUANTITY) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.FX_QUANTITY.mkTag( req.cashOrderQuantity());
        }
    };

    public static final OrderSubmitField CONVERSION_ORDER = new OrderSubmitField( "conversion_order", FixTags.CONVERSION_ORDER) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.CONVERSION_ORDER.mkTag( req.fxConversion());
        }
    };

    /**
     * A null manual time returns null directly instead of reaching mkTag, so toMessage skips the
     * tag.
     */
    public static final OrderSubmitField MANUAL_ORDER_TIME = new OrderSubmitField( "manual_order_time", FixTags.MANUAL_ORDER_TIME) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return req.manualOrderTime() == null ? null : FixTags.MANUAL_ORDER_TIME.mkTag( req.manualOrderTime());
        }
    };

    public static final OrderSubmitField HAS_MANUAL_TIME_UI = new OrderSubmitField( "has_manual_time_ui", FixTags.HAS_MANUAL_ORDER_TIME_UI) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.HAS_MANUAL_ORDER_TIME_UI.mkTag( req.hasUiManualTime());
        }
    };

    public static final OrderSubmitField MANUAL_ORDER_CANCEL_TIME = new OrderSubmitField( "manual_order_cancel_time", FixTags.MANUAL_ORDER_CANCEL_TIME) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return req.manualOrderCancelTime() == null ? null : FixTags.MANUAL_ORDER_CANCEL_TIME.mkTag( req.manualOrderCancelTime());
        }
    };

    /**
     * Strategy name and its parameters are checked independently with BaseUtils.isNull, so either
     * can be sent without the other.
     */
    public static final OrderSubmitField ALGO_STRATEGY = new OrderSubmitField( "algo_strategy", FixTags.ALGO_STRATEGY) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return BaseUtils.isNull( req.algoStrategy()) ? null : FixTags.ALGO_STRATEGY.mkTag( req.algoStrategy());
        }
    };

    public static final OrderSubmitField ALGO_STRATEGY_PARAMS = new OrderSubmitField( "algo_strategy_params", FixTags.ALGO_STRATEGY_PARAMATERS) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return BaseUtils.isNull( req.algoStrategyParams()) ? null : FixTags.ALGO_STRATEGY_PARAMATERS.mkTag( req.algoStrategyParams());
        }
    };

    public static final OrderSubmitField COSTS_STATS = new OrderSubmitField( "costs stats", FixTags.EUCOSTS_STATS) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            return FixTags.EUCOSTS_STATS.mkTag( req.costsStats());
        }
    };

    /**
     * Builds the JSON text from the request's payload object on every call.
     */
    public static final OrderSubmitField JSON_PAYLOAD =
            new OrderSubmitField( "json_payload", FixTags.JSON_PAYLOAD) {
        @Override
        public FixTag mkTag( CreateOrderRequest req) {
            String payload = req.orderPayload().creteResultJson();
            // When BaseUtils.isNotNull rejects the generated JSON, null is passed to mkTag instead
            // of the payload.
            return FixTags.JSON_PAYLOAD.mkTag( !BaseUtils.isNotNull( payload) ? null : payload);
        }
    };
}
