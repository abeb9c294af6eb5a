package cylerel.impact.orders;

import cylerel.activity.orders.OrderEditActivity;

/**
 * The Impact (and HSBC) order entry screen: the order ticket (OrderEditFragment), whose own
 * Impact and HSBC branches (the Impact cancel dialog, the HSBC order disclaimer) apply here.
 */
public class ImpactOrderEditActivity extends OrderEditActivity {
}
