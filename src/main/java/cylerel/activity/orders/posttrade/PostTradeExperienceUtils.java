package cylerel.activity.orders.posttrade;

import control.Record;

import cylerel.activity.orders.OrderActionsViewModel.OrderActionAvailability;
import cylerel.activity.orders.PostTradeExperienceFragment.ExitStrategyButtonStatus;
import cylerel.shared.orders.OrderStatus;

import orders.OrderTypeToken;

/**
 * Rules of the actions offered on an order after it was placed.
 */
public final class PostTradeExperienceUtils {
    private PostTradeExperienceUtils() {
    }

    /**
     * Whether the exit-strategy tool is offered for the order: hidden when the server does not offer
     * it, for a cash-quantity order and for a cancelled or failed order; disabled until part of the
     * order is filled, since the strategy exits the filled position.
     */
    public static ExitStrategyButtonStatus shouldHideExitStrategy(String status, boolean cashQuantity, OrderTypeToken orderType,
                                                                  Record record, Number cumFill, boolean toolAvailable) {
        if (!toolAvailable || cashQuantity || orderType == null || OrderStatus.getById(status) == OrderStatus.CANCELLED
                || OrderStatus.isFailed(status)) {
            return new ExitStrategyButtonStatus(null, null, OrderActionAvailability.HIDDEN);
        }
        if (cumFill == null || cumFill.doubleValue() <= 0) {
            return new ExitStrategyButtonStatus("nothing filled yet", null, OrderActionAvailability.DISABLED);
        }
        return new ExitStrategyButtonStatus(null, null, OrderActionAvailability.AVAILABLE);
    }
}
