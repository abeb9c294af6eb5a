/*
 * Exposes the hosting Activity, its content view, view lookup by id, and an account-change hook.
 */
package cylerel.shared.activity.orders;

import account.Account;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public interface IActivityAndContentViewProvider
{
	Activity getActivity();
	Activity getActivityIfSafe();

	ViewGroup contentView();
	View findViewById(int id);

	void notifyAccountChanged(Account account);
}
