/*
 * Hosts a tabbed debug screen: onCreateGuarded builds an ordered list of test fragments, swaps in
 * any instances the fragment manager restored after recreation, and hands that list to a
 * ViewPager2 adapter whose tab titles come from each fragment's toString. The same list is used to
 * look up the ping page in debugPingFragment and to pass on activity results in
 * onActivityResultGuarded. Because of that forwarding, a page that starts an activity for a result
 * through this activity still receives the answer. The nested alert fragment exists so the IB Key
 * alert page has its own tab title.
 */
package cylerel.activity.debug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.base.IBaseFragment;
import cylerel.activity.base.IConditionalNavigationRootActivity;
import cylerel.activity.debug.ibkey.IbKeyErrorsActivity;
import cylerel.activity.ibkey.IbKeyAlertFragment;
import cylerel.activity.ibkey.IbKeySimpleAlertFragment;
import cylerel.activity.main.ServerPingSubscription;
import cylerel.app.R;
import cylerel.shared.i18n.L;

import java.util.ArrayList;
import java.util.List;

public class DebugActivity extends BaseActivity<ServerPingSubscription> implements IConditionalNavigationRootActivity
{
    private DebugPagerAdapter m_adapter;
    private ViewPager2 m_viewPager;

    /**
     * Ordered pages of the pager, where position in the list is the page index; the adapter keeps
     * a reference to this same list, not its own copy.
     */
    private List<Fragment> m_fragments;

    @Override
    public void onNavMenuClick(View view) {
        // The toolbar navigation button acts as back, which fits isNavigationRoot returning false.
        onBackPressed();
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState)
    {
        setContentView(R.layout.debug_activity);

        getTwsToolbar().setTitleText("Debug");

        m_fragments = new ArrayList<>();
        m_fragments.add(new OpenSpreadsWebAppTestFragment());
        m_fragments.add(new WebSocketFragment());
        m_fragments.add(new DebugPingFragment());

        IbKeyAlertFragment fragment = DebugIbKeyAlertFragment.createFragment(0,
                L.getWhiteLabeledString(R.string.IB_KEY_ERRORS_TITLE, "${keyApp}"),
                L.getWhiteLabeledString(R.string.IB_KEY_ERRORS_SUMMARY, "${keyApp}"),
                IbKeyAlertFragment.warningImage(),
                R.string.OK,
                0);
        // FragmentStateAdapter tags each fragment it adds as "f" plus its item id, which by
        // default is the position. The list holds three pages at this point, so the alert, added
        // next at index 3, is looked up as "f3" and reused when it was restored.
        final Fragment restoredAlert = getSupportFragmentManager().findFragmentByTag("f" + m_fragments.size());
        if (restoredAlert instanceof IbKeyAlertFragment) {
            fragment = (IbKeyAlertFragment) restoredAlert;
        }
        // The listener is attached after the restored-or-new choice, so it lands on the instance
        // the pager actually shows; the positive button opens the IB Key errors screen.
        fragment.setOnIbKeyAlertFragmentListener(new IbKeyAlertFragment.OnIbKeyAlertFragmentListener()
        {
            @Override
            public void onPositiveButtonClicked(int requestId)
            {
                final Intent intent = new Intent(DebugActivity.this, IbKeyErrorsActivity.class);
                startActivity(intent);
            }

            @Override
            public void onNegativeButtonClicked(int requestId)
            {
                // do nothing
            }
        });

        m_fragments.add(fragment);
        m_fragments.add(new TestFragment());
        m_fragments.add(new TestFragment2());
        m_fragments.add(new CQEFragment());
        m_fragments.add(new CqeMocksFragment());
        m_fragments.add(new CountersTestFragment());
        m_fragments.add(new ChainTestFragment());
        m_fragments.add(new PerfDetailsChartTestFragment());

        // After recreation the pager shows the fragments the fragment manager restored, so the
        // list takes those instances in place of the new ones.
        for (int i = 0; i < m_fragments.size(); i++) {
            final Fragment restored = getSupportFragmentManager().findFragmentByTag("f" + i);
            if (restored != null) {
                m_fragments.set(i, restored);
            }
        }

        m_viewPager = findViewById(R.id.viewPager);

        // createFragment hands out these very instances, so the pager shows exactly what the list
        // holds after the restore loop above.
        m_adapter = new DebugPagerAdapter(this, m_fragments);
        m_viewPager.setAdapter(m_adapter);

        final TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Tab titles are read per position from getPageTitle, which is the page's toString, for
        // example "Ping" for DebugPingFragment.
        new TabLayoutMediator(tabLayout, m_viewPager,
                (tab, position) -> tab.setText(m_adapter.getPageTitle(position))
        ).attach();
    }

    public DebugPingFragment debugPingFragment() {
        // Returns the first DebugPingFragment in page order, or null if the list holds none.
        for (Fragment fragment : m_fragments) {
            if (fragment instanceof  DebugPingFragment)
                return (DebugPingFragment)fragment;
        }
        return null;
    }


    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent resultData)
    {
        super.onActivityResultGuarded(requestCode, resultCode, resultData);

        // Every page implementing IBaseFragment gets every result, whatever its request code, so
        // each page filters by code itself; OpenSpreadsWebAppTestFragment does this with 1000.
        m_fragments.stream()
                .filter(fr -> fr instanceof IBaseFragment)
                .map(fr -> (IBaseFragment)fr)
                .forEach(fr -> fr.onActivityResultGuarded(requestCode, resultCode, resultData));
    }

    public static class DebugPagerAdapter extends FragmentStateAdapter {

        /**
         * Raw list shared with the activity; entries are cast to Fragment when read.
         */
        public final List m_fragments;

        public DebugPagerAdapter(@NonNull FragmentActivity fragmentActivity, List fragments) {
            super(fragmentActivity);
            m_fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return (Fragment) m_fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return m_fragments.size();
        }

        public CharSequence getPageTitle(int position){
            // Titles depend on each page overriding toString.
            return m_fragments.get(position).toString();
        }
    }

    @Override
    public int customTitleLayoutId()
    {
        return R.layout.window_title_default_back;
    }

    @Override
    public boolean supportsTooltips()
    {
        return true;
    }

    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public boolean isNavigationRoot() {
        return false;
    }

    public static class DebugIbKeyAlertFragment extends IbKeySimpleAlertFragment
    {
        /**
         * Resolved once per instance and returned from toString, so the tab shows the same
         * white-labeled title the alert passes as its own title.
         */
        private final String m_title = L.getWhiteLabeledString(R.string.IB_KEY_ERRORS_TITLE, "${keyApp}");

        public static DebugIbKeyAlertFragment createFragment(int level, String title, String summary, int imageId, int positiveBtnTextId, int negativeBtnTextId)
        {
            Bundle bundle = IbKeyAlertFragment.createFragmentBundle(level, title, summary, imageId, positiveBtnTextId, negativeBtnTextId);
            DebugIbKeyAlertFragment fragment = new DebugIbKeyAlertFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public String toString() {
            return m_title;
        }
    }
}
