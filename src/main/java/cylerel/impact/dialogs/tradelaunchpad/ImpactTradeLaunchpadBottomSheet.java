package cylerel.impact.dialogs.tradelaunchpad;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cylerel.activity.tradelaunchpad.TradePageCounterColumnAdapter;
import cylerel.activity.tradelaunchpad.TradePageCounterColumnAdapterListener;
import cylerel.activity.tradelaunchpad.TradePageCounterType;
import cylerel.shared.ui.TwsBottomSheetDialogFragment;

/**
 * The Impact trade launchpad sheet, opened from the trade button: the trade page counters
 * (TradePageCounterColumnAdapter), counted while the sheet is shown; a tapped counter closes the
 * sheet and opens its Orders &amp; Trades page.
 */
public class ImpactTradeLaunchpadBottomSheet extends TwsBottomSheetDialogFragment implements TradePageCounterColumnAdapterListener {

    public static ImpactTradeLaunchpadBottomSheet newInstance() {
        return new ImpactTradeLaunchpadBottomSheet();
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new TradePageCounterColumnAdapter(this).createList(inflater.getContext());
    }

    @Override
    public void onTradePageCounterClicked(TradePageCounterType type) {
        final Activity activity = requireActivity();
        dismiss();
        TradePageCounterColumnAdapter.openOrdersTrades(activity, type);
    }
}
