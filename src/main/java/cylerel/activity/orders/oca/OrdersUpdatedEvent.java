/*
 * Empty marker whose type alone announces that orders changed.
 */
package cylerel.activity.orders.oca;

public final class OrdersUpdatedEvent {
}
