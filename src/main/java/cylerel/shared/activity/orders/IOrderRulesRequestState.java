/*
 * Empty marker interface; it declares no members.
 */
package cylerel.shared.activity.orders;

public interface IOrderRulesRequestState
{
}
