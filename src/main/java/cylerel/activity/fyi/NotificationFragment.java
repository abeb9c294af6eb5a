/*
 * Builds the notification screen as a vertical layout with a tab strip over a pager. The pager
 * gets one FYI page from its adapter. Strip and pager are linked through a TabLayoutMediator,
 * which is attached in setupTabLayoutMediator and detached with the view. The configure icon opens
 * the FYI settings, and fyiFragment exposes the registered FYI provider when it is a fragment.
 */
package cylerel.activity.fyi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import cylerel.activity.base.IBaseFragment;
import cylerel.activity.base.ITwsToolbarAccessor;
import cylerel.app.R;
import cylerel.shared.fyi.BaseNotificationPagerAdapter;
import cylerel.shared.fyi.NotificationMode;
import cylerel.shared.i18n.L;

import java.util.Collections;
import java.util.List;

/**
 * The notification screen: its tabs in a ViewPager2 under a tab strip. It has the FYI tab; the
 * tab strip shows only when there is more than one tab.
 */
public class NotificationFragment extends BaseNotificationFragment {
    /**
     * Created with the view, so it is null until onCreateViewGuarded runs; updateTabs checks for
     * that.
     */
    private TabLayout m_tabLayout;
    /**
     * Kept so the mediator can be detached and dropped when the view is destroyed.
     */
    private TabLayoutMediator m_mediator;

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        m_tabLayout = new TabLayout(inflater.getContext());
        root.addView(m_tabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final ViewPager2 viewPager = new ViewPager2(inflater.getContext());
        // A fixed id lets the pager's state be saved and restored with the view hierarchy.
        viewPager.setId(R.id.viewpager);
        // Height 0 with weight 1 makes the pager take all the height left below the strip.
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public BaseNotificationPagerAdapter createPagerAdapter() {
        // The single-entry list gives the pager exactly one page, the FYI tab.
        return new BaseNotificationPagerAdapter(this, Collections.singletonList(NotificationMode.FYI)) {
            @Override
            public Fragment createFragment(NotificationMode mode) {
                // the FYI tab reads the FYI id and the expand flag from the screen's arguments
                final FyiFragment fragment = new FyiFragment();
                final Bundle args = getArguments();
                // Copying gives the tab its own bundle instead of sharing the screen's; missing
                // arguments stay null.
                fragment.setArguments(args != null ? new Bundle(args) : null);
                return fragment;
            }

            @Override
            public String title(NotificationMode mode) {
                return L.getString(R.string.FYI);
            }
        };
    }

    @Override
    public void setupTabLayoutMediator(ViewPager2 viewPager) {
        final BaseNotificationPagerAdapter adapter = getAdapter();
        // The mediator labels each tab from the mode at that pager position, and attach builds the
        // tabs from the adapter.
        m_mediator = new TabLayoutMediator(m_tabLayout, viewPager,
                (tab, position) -> tab.setText(adapter.title(adapter.getNotificationModeByIndex(position))));
        m_mediator.attach();
        // With the single FYI page, the count is 1, so the strip is hidden.
        m_tabLayout.setVisibility(adapter.getItemCount() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the tab titles again.
     */
    public void updateTabs() {
        final BaseNotificationPagerAdapter adapter = getAdapter();
        // Either can be null before the view and adapter exist, and then there is nothing to
        // relabel.
        if (adapter == null || m_tabLayout == null) {
            return;
        }
        for (int i = 0; i < m_tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = m_tabLayout.getTabAt(i);
            final NotificationMode mode = adapter.getNotificationModeByIndex(i);
            // A position whose tab or mode is null is skipped, not labelled.
            if (tab != null && mode != null) {
                tab.setText(adapter.title(mode));
            }
        }
    }

    /**
     * The configure icon at the end of the title bar.
     */
    @Override
    public List<View> addConfigurationIcon(ITwsToolbarAccessor toolbar) {
        return toolbar.addToolbarCustomToolView(R.layout.fyi_configure_icon, Gravity.END, -1, Gravity.CENTER_VERTICAL, 0,
                ViewGroup.LayoutParams.WRAP_CONTENT, "fyi_configure");
    }

    /**
     * Opens the FYI settings (the Impact ones in Impact builds).
     */
    @Override
    public void onConfigureClicked() {
        startActivity(new Intent(getActivity(), control.AllowedFeatures.impactBuild()
                ? cylerel.impact.fyi.ImpactFyiSettingsActivity.class : FyiSettingsActivity.class));
    }

    @Override
    public IBaseFragment fyiFragment() {
        // Null when no provider was registered or when the provider is not a fragment.
        return m_fyiProvider instanceof IBaseFragment ? (IBaseFragment) m_fyiProvider : null;
    }

    @Override
    public void onDestroyViewGuarded() {
        // Detaching stops the mediator from syncing tabs with a pager that is going away. Clearing
        // the field keeps a later call from detaching it twice.
        if (m_mediator != null) {
            m_mediator.detach();
            m_mediator = null;
        }
        super.onDestroyViewGuarded();
    }
}
