/*
 * Lets an activity reapply a new orders-and-trades intent in place.
 */
package cylerel.shared.orderstrades;

import android.content.Intent;

public interface ITransactionsContainer {
    void onReconfigure(Intent intent);
}
