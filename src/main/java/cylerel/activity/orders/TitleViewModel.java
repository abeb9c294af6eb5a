/*
 * Keeps an order screen's title text view in step with the chosen side, an optional suffix or
 * description, and a trailing switch icon. The text view is the first child of the container
 * passed in. setSide sets the side text and rebuilds the title at once. A listener on the app bar
 * rebuilds it again whenever the vertical offset changes. Any nonzero offset forces the
 * description layout and disables the switch, and blockSideChange turns off the icon and clicks
 * for good.
 */
package cylerel.activity.orders;

import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.appbar.AppBarLayout;

import cylerel.app.R;
import cylerel.shared.i18n.L;

import utils.S;

public class TitleViewModel {
    private final LinearLayout m_titleContainer;
    /**
     * Stays null when the container's first child is missing or is not a TextView; showTitle then
     * does nothing.
     */
    private TextView m_titletextView = null;
    private final int m_endIconId;
    private final boolean m_isOCA;

    private String m_sideText;
    /**
     * Set only for OCA titles when the side is 'B' or 'S'; other sides leave it unchanged.
     */
    private String m_ocaSideWithSuffix;
    private String m_titleSuffix;
    private CharSequence m_description;
    /**
     * Written only by the offset listener: true whenever the app bar is not fully expanded.
     */
    private boolean m_forceDescription;

    //block client to change side
    private boolean m_blockSideChange;

    public TitleViewModel(@NonNull LinearLayout titleContainer, @NonNull AppBarLayout appBarLayout,
                          @Nullable String description, int endIconId, boolean isOCA) {
        m_titleContainer = titleContainer;

        // A failed cast is caught and logged, so construction goes on with no title view.
        try {
            m_titletextView = (TextView) m_titleContainer.getChildAt(0);
        } catch (Exception e){
            S.err(e.getMessage());
        }

        m_endIconId = endIconId;
        m_description = description;
        m_isOCA = isOCA;

        // The title is first rebuilt from this listener on the app bar's first offset report, or
        // earlier if setSide is called.
        appBarLayout.addOnOffsetChangedListener(new OnOffsetChangeListener());
    }

    public void blockSideChange() {
        // Never cleared, so the non-forced branch of updateTitle stops restoring the icon and
        // click from now on.
        m_blockSideChange = true;
        m_titleContainer.setClickable(false);
        setSwitchIconVisibility(false);
    }

    private void updateTitle() {
        // The forced branch shows the description and hides the switch whether or not side change
        // is blocked.
        if (getForceDescription()) {
            showTitle(m_sideText, m_description);
            setSwitchIconVisibility(false);
            m_titleContainer.setClickable(false);
        } else {
            if (m_isOCA) {
                // An empty, non-null description still goes through the format call, so the text
                // ends with a trailing space.
                showTitle(m_ocaSideWithSuffix, "");
            } else {
                showTitle(m_sideText, m_titleSuffix);
            }
            if(!isSideChangeBlocked()){
                setSwitchIconVisibility(true);
                m_titleContainer.setClickable(true);
            }
        }
    }

    public void showTitle(String side, @Nullable CharSequence description) {
        if (m_titletextView != null) {
            // For example, side "Buy" and description "100 shares" give "Buy 100 shares"; a null
            // description shows the side alone.
            if (description != null) {
                m_titletextView.setText(String.format("%s %s", side, description));
            } else {
                m_titletextView.setText(side);
            }
        }
    }

    public void setSide(char side) {
        switch (side) {
            case 'B':
                if (m_isOCA) {
                    m_sideText = L.getString(R.string.ATTACH_OCA_BUY);
                    m_ocaSideWithSuffix = L.getString(R.string.ATTACH_OCA_BUY_ORDER);
                } else {
                    m_sideText = L.getString(R.string.BUY);
                }
                break;
            case 'S':
                if (m_isOCA) {
                    m_sideText = L.getString(R.string.ATTACH_OCA_SELL);
                    m_ocaSideWithSuffix = L.getString(R.string.ATTACH_OCA_SELL_ORDER);
                } else {
                    m_sideText = L.getString(R.string.SELL);
                }
                break;
            default:
                // Any char other than 'B' or 'S' shows the order status text for OCA and plain
                // titles alike.
                m_sideText = L.getString(R.string.ORDER_STATUS);
        }

        updateTitle();
    }

    public void setTitleColor(int color) {
        m_titletextView.setTextColor(color);

        // Compound drawables come back as start/left, top, end/right, bottom; empty slots are null
        // and are skipped.
        for (Drawable drawable : m_titletextView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setTint(color);
            }
        }
    }

    private void setSwitchIconVisibility(boolean show)
    {
        if (show) {
            // The icon goes in the relative end slot, so it follows the text in both left-to-right
            // and right-to-left layouts.
            m_titletextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,null,
                    AppCompatResources.getDrawable(
                            m_titletextView.getContext(), m_endIconId),null);
            // A freshly loaded drawable has no tint yet, so the current text colour is reapplied
            // to match the icon to the text.
            setTitleColor(m_titletextView.getCurrentTextColor());
        } else {
            m_titletextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,null,
                    null,null);
        }
    }

    public boolean getForceDescription() {
        return m_forceDescription;
    }

    public boolean isSideChangeBlocked(){
        return m_blockSideChange;
    }

    /**
     * Neither setter refreshes the view; the new value shows on the next setSide call or offset
     * change.
     */
    public void setDescription(String description) {
        m_description = description;
    }

    public void setTitleSuffix(String titleSuffix){
        m_titleSuffix = titleSuffix;
    }

    private class OnOffsetChangeListener implements AppBarLayout.OnOffsetChangedListener {
        /**
         * Starts at -1 so that the first report of any other offset, including 0, triggers a
         * rebuild.
         */
        private int m_lastOffset = -1;
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // The app bar reports offsets repeatedly while scrolling; repeats of the same value
            // are ignored.
            if (verticalOffset == m_lastOffset) {
                return;
            }
            m_lastOffset = verticalOffset;
            m_forceDescription = verticalOffset != 0;
            updateTitle();
        }
    }
}
