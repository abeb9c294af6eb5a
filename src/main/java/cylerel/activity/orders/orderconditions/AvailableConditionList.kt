package cylerel.activity.orders.orderconditions

/**
 * The conditions an order may carry, as the order rules' JSON lists them ("availableConditions"),
 * each by its key.
 */
data class AvailableConditionList(val availableConditions: List<AvailableCondition>?) {

    data class AvailableCondition(val conditionKey: String?)
}
