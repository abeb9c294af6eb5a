/*
 * Debug screen for trying out tooltip placement. It inflates the test2 layout and wires five
 * buttons so that each shows the same TextTooltip, with the same title, message and rectangular
 * highlight, anchored to the clicked button. Only the gravity passed to the tooltip differs
 * between buttons. The fragment has no data subscription, and its toString supplies the label
 * "Tooltips".
 */
package cylerel.activity.debug;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.base.BaseFragment;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.tooltip.TextTooltip;
import cylerel.shared.ui.tooltip.TooltipType;

public class TestFragment2 extends BaseFragment<BaseSubscription> {

    /**
     * The lint suppression silences the check that each id looked up here exists in the inflated
     * layout.
     */
    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateViewGuarded(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.test2, container, false);

        // Each listener casts the host to BaseActivity, so this fragment must be hosted by a
        // BaseActivity; any other host makes the click throw a ClassCastException. The clicked
        // view v is passed as the anchor.
        root.findViewById(R.id.leftBelowButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Gravity.TOP | Gravity.START
                ((cylerel.activity.base.BaseActivity)getActivity()).showTooltip(new TextTooltip(getActivity(), L.getString(R.string.WATCHLIST_LIBRARY), L.getString(R.string.WATCHLIST_TOOLTIP_MESSAGE), Gravity.TOP | Gravity.START, TextTooltip.HighlightMode.RECTANGULAR, TooltipType.DUMMY, false), v);
            }
        });

        // Same tooltip as above with the vertical gravity flipped to BOTTOM.
        root.findViewById(R.id.leftAboveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Gravity.BOTTOM | Gravity.START
                ((cylerel.activity.base.BaseActivity)getActivity()).showTooltip(new TextTooltip(getActivity(), L.getString(R.string.WATCHLIST_LIBRARY), L.getString(R.string.WATCHLIST_TOOLTIP_MESSAGE), Gravity.BOTTOM | Gravity.START, TextTooltip.HighlightMode.RECTANGULAR, TooltipType.DUMMY, false), v);
            }
        });
        // Uses CENTER_HORIZONTAL instead of START, with BOTTOM gravity.
        root.findViewById(R.id.centerAboveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                ((cylerel.activity.base.BaseActivity)getActivity()).showTooltip(new TextTooltip(getActivity(), L.getString(R.string.WATCHLIST_LIBRARY), L.getString(R.string.WATCHLIST_TOOLTIP_MESSAGE), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, TextTooltip.HighlightMode.RECTANGULAR, TooltipType.DUMMY, false), v);
            }
        });
        // Uses CENTER_HORIZONTAL with TOP gravity, the counterpart of the button above.
        root.findViewById(R.id.centerBelowButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Gravity.TOP | Gravity.CENTER_HORIZONTAL
                ((cylerel.activity.base.BaseActivity)getActivity()).showTooltip(new TextTooltip(getActivity(), L.getString(R.string.WATCHLIST_LIBRARY), L.getString(R.string.WATCHLIST_TOOLTIP_MESSAGE), Gravity.TOP | Gravity.CENTER_HORIZONTAL, TextTooltip.HighlightMode.RECTANGULAR, TooltipType.DUMMY, false), v);
            }
        });
        // Uses END with TOP gravity. No button in this layout pairs END with BOTTOM.
        root.findViewById(R.id.rightBelowButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Gravity.TOP | Gravity.END
                ((cylerel.activity.base.BaseActivity)getActivity()).showTooltip(new TextTooltip(getActivity(), L.getString(R.string.WATCHLIST_LIBRARY), L.getString(R.string.WATCHLIST_TOOLTIP_MESSAGE), Gravity.TOP | Gravity.END, TextTooltip.HighlightMode.RECTANGULAR, TooltipType.DUMMY, false), v);
            }
        });
        return root;
    }

    @Override
    public void onCreateGuarded(final Bundle savedInstanceState) {
    }

    /**
     * Returns the shared null subscription, so the fragment subscribes to no live data.
     */
    @Override
    public BaseSubscription createSubscription(final BaseSubscription.SubscriptionKey key, final Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }

    /**
     * The returned text serves as this fragment's display label.
     */
    @Override
    public String toString() {
        return "Tooltips";
    }
}
