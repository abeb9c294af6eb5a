/*
 * Builds an IB Key alert page in code from its argument bundle. createFragmentBundle writes the
 * level, the texts, the image id and the button text ids under fixed keys. onCreateViewGuarded
 * reads them back and stacks an optional image, the title, the summary and up to two buttons in a
 * vertical layout. Each button click goes to the listener set by setOnIbKeyAlertFragmentListener,
 * together with the level read when the view was made. The page has no data subscription.
 */
package cylerel.activity.ibkey;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cylerel.activity.base.BaseFragment;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.i18n.L;

/**
 * An IB Key alert page: an image, a title, a summary and up to two buttons, whose clicks go to
 * the OnIbKeyAlertFragmentListener together with the alert's level.
 */
public abstract class IbKeyAlertFragment extends BaseFragment<BaseSubscription> {

    /**
     * These argument keys are shared by createFragmentBundle, which writes them, and
     * onCreateViewGuarded, which reads them, so both must use the same keys.
     */
    private static final String LEVEL = "cylerel.ibkey.alert.level";
    private static final String TITLE = "cylerel.ibkey.alert.title";
    private static final String SUMMARY = "cylerel.ibkey.alert.summary";
    private static final String IMAGE = "cylerel.ibkey.alert.image";
    private static final String POSITIVE_BUTTON = "cylerel.ibkey.alert.positiveButton";
    private static final String NEGATIVE_BUTTON = "cylerel.ibkey.alert.negativeButton";

    /**
     * The click handlers read this field when a click happens, not when the buttons are made, so a
     * listener set after the view exists still gets the clicks; while it is null, clicks do
     * nothing.
     */
    private OnIbKeyAlertFragmentListener m_listener;

    /**
     * Gets the button clicks; requestId is the alert's level.
     */
    public interface OnIbKeyAlertFragmentListener {
        void onPositiveButtonClicked(int requestId);

        void onNegativeButtonClicked(int requestId);
    }

    /**
     * The arguments of an alert. An image or button text id of 0 leaves that view out.
     */
    public static Bundle createFragmentBundle(int level, String title, String summary, int imageId, int positiveBtnTextId, int negativeBtnTextId) {
        final Bundle bundle = new Bundle();
        bundle.putInt(LEVEL, level);
        bundle.putString(TITLE, title);
        bundle.putString(SUMMARY, summary);
        bundle.putInt(IMAGE, imageId);
        bundle.putInt(POSITIVE_BUTTON, positiveBtnTextId);
        bundle.putInt(NEGATIVE_BUTTON, negativeBtnTextId);
        return bundle;
    }

    /** The image of a warning alert. */
    public static int warningImage() {
        return android.R.drawable.ic_dialog_alert;
    }

    public void setOnIbKeyAlertFragmentListener(OnIbKeyAlertFragmentListener listener) {
        m_listener = listener;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws when no arguments were set, so the page must be created with a
        // bundle such as the one createFragmentBundle makes.
        final Bundle args = requireArguments();
        // The level is read once here and each click passes it on as the requestId.
        final int level = args.getInt(LEVEL);
        final LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels for this screen; at a density of 2.0 the padding is 32 px on
        // each side.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        root.setPadding(padding, padding, padding, padding);

        final int imageId = args.getInt(IMAGE);
        // An image id of 0 leaves the image out; getInt also gives 0 when the key is absent, so a
        // bundle without an image entry shows no image either.
        if (imageId != 0) {
            final ImageView image = new ImageView(inflater.getContext());
            image.setImageResource(imageId);
            root.addView(image);
        }
        // The title and the summary are always added, even when their strings are empty.
        final TextView title = new TextView(inflater.getContext());
        title.setText(args.getString(TITLE));
        root.addView(title);
        final TextView summary = new TextView(inflater.getContext());
        summary.setText(args.getString(SUMMARY));
        root.addView(summary);

        final int positiveTextId = args.getInt(POSITIVE_BUTTON);
        // A text id of 0 leaves the button out; when both buttons are present, the positive one
        // comes first.
        if (positiveTextId != 0) {
            final Button positive = new Button(inflater.getContext());
            positive.setText(L.getString(positiveTextId));
            positive.setOnClickListener(v -> {
                if (m_listener != null) {
                    m_listener.onPositiveButtonClicked(level);
                }
            });
            root.addView(positive);
        }
        // The negative button follows the same rule, and its click reports the same level as the
        // positive one.
        final int negativeTextId = args.getInt(NEGATIVE_BUTTON);
        if (negativeTextId != 0) {
            final Button negative = new Button(inflater.getContext());
            negative.setText(L.getString(negativeTextId));
            negative.setOnClickListener(v -> {
                if (m_listener != null) {
                    m_listener.onNegativeButtonClicked(level);
                }
            });
            root.addView(negative);
        }
        return root;
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        // The alert does not subscribe to any data.
        return BaseSubscription.NULL_SUBSCRIPTION;
    }
}
