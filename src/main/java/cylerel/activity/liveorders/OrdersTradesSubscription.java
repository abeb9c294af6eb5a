/*
 * Subscription state for the orders and trades view that listens for the local
 * "INVALIDATE_IBKEY_PAGES" broadcast from construction until cleanup. When that broadcast arrives
 * while no fragment is attached, it records a pending invalidation in an atomic flag that callers
 * read through invalidateRequested(). Broadcasts that arrive while a fragment is attached leave
 * the flag untouched.
 */
package cylerel.activity.liveorders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cylerel.activity.base.IBaseFragment;
import cylerel.app.TwsApp;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.StatefullSubscription;

import java.util.concurrent.atomic.AtomicBoolean;

public class OrdersTradesSubscription extends StatefullSubscription {
	public final AtomicBoolean m_invalidateIbKeyFragsRequested = new AtomicBoolean(false);
	public final BroadcastReceiver m_invalidateIbKeyFragments = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The flag is only raised while detached, and nothing in this class sets it back to
			// false.
			if (fragment() == null) {
				m_invalidateIbKeyFragsRequested.set(true);
			}
		}
	};

	public OrdersTradesSubscription(final BaseSubscription.SubscriptionKey key) {
		super(key);
		LocalBroadcastManager.getInstance(TwsApp.instance().getApplicationContext()).registerReceiver(
				m_invalidateIbKeyFragments, new IntentFilter("INVALIDATE_IBKEY_PAGES"));
	}

	@Override
	public String loggerName() {
		return "OrdersTradesSubscription";
	}

	@Override
	public void cleanup(final IBaseFragment oldRequest) {
		// The receiver registered in the constructor is removed before the base cleanup, so it no
		// longer fires for this subscription.
		LocalBroadcastManager.getInstance(TwsApp.instance().getApplicationContext()).unregisterReceiver(
				m_invalidateIbKeyFragments);
		super.cleanup(oldRequest);
	}

	public AtomicBoolean invalidateRequested() {
		return m_invalidateIbKeyFragsRequested;
	}

	@Override
	public void onSubscribe() {
	}

	@Override
	public void onUnsubscribe() {
	}

}
