package cylerel.impact.orders.posttrade;

import cylerel.activity.orders.PostTradeExperienceActivity;

/**
 * The Impact build's order status screen after a submit: the standard build's post-trade screen
 * for the order of its extras ("cylerel.act.order.orderId", "cylerel.act.contractdetails.orderSide",
 * "cylerel.activity.conidExchange").
 */
public class ImpactPostTradeExperienceActivity extends PostTradeExperienceActivity {
}
