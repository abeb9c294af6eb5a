package cylerel.activity.base;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cylerel.app.R;
import cylerel.shared.activity.base.ISingleFragmentActivity;
import cylerel.shared.activity.configmenu.IPageConfigurable;

import java.util.List;

/**
 * An activity showing one fragment, made by createFragment() on first start and restored by the
 * fragment manager after recreation. changeFragment swaps in another one. The page configuration
 * menu is the fragment's.
 *
 * @param <F> type of the fragment: a Fragment or an IBaseFragment
 */
public abstract class BaseSingleFragmentActivity<F> extends BaseFragmentActivity implements ISingleFragmentActivity, IPageConfigurable {

    private F m_fragment;

    public abstract F createFragment();

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        final FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = asFragment(createFragment());
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();
            }
        }
        if (fragment != null) {
            registerFragment(fragment);
        }
        setupHeader();
    }

    private static Fragment asFragment(Object fragment) {
        if (fragment instanceof Fragment) {
            return (Fragment) fragment;
        }
        return fragment instanceof IBaseFragment ? ((IBaseFragment) fragment).getFragment() : null;
    }

    /**
     * Makes the fragment the one fragment() returns.
     */
    @SuppressWarnings("unchecked")
    public void registerFragment(Fragment fragment) {
        m_fragment = (F) fragment;
    }

    /**
     * The fragment shown now; after a back press that is the one below on the back stack.
     */
    @SuppressWarnings("unchecked")
    public F fragment() {
        final Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return shown != null ? (F) shown : m_fragment;
    }

    @Override
    public Fragment getFragment() {
        return asFragment(fragment());
    }

    /**
     * Shows a new fragment of the class in place of the current one.
     *
     * @param args the new fragment's arguments, may be null
     * @param addToBackStack true to let back return to the current fragment
     */
    public void changeFragment(Class<? extends Fragment> fragmentClass, Bundle args, boolean addToBackStack) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment fragment = fragmentManager.getFragmentFactory().instantiate(getClassLoader(), fragmentClass.getName());
        fragment.setArguments(args);
        final FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(fragmentClass.getName());
        }
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        registerFragment(fragment);
        setupHeader();
    }

    /**
     * Drops every fragment on the back stack, back to the first one shown.
     */
    public void clearFragmentBackStack() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            setupHeader();
        }
    }

    /**
     * Fits the title bar to the fragment shown: its title and its title bar behaviour.
     */
    public void setupHeader() {
        final Object fragment = fragment();
        if (fragment instanceof BaseFragment) {
            final BaseFragment<?> baseFragment = (BaseFragment<?>) fragment;
            final String title = baseFragment.getTitle();
            if (title != null) {
                setTitle(title);
                if (getTwsToolbar() != null) {
                    getTwsToolbar().setTitleText(title);
                }
            }
            setBehaviors(baseFragment.toolbarBehavior(), false, null);
        }
    }

    /**
     * The fragment's name for the feedback form, if it gives one.
     */
    @Override
    public String screenNameForFeedback() {
        final Object fragment = fragment();
        final String name = fragment instanceof BaseFragment ? ((BaseFragment<?>) fragment).screenNameForFeedback() : null;
        return name != null ? name : super.screenNameForFeedback();
    }

    /**
     * The fragment's own dialogs (IBaseFragment.onCreateDialog) come before the shared ones.
     */
    @Override
    public android.app.Dialog onCreateDialog(int id, Bundle args) {
        final Object fragment = fragment();
        final android.app.Dialog dialog = fragment instanceof IBaseFragment ? ((IBaseFragment) fragment).onCreateDialog(id, args, this) : null;
        return dialog != null ? dialog : super.onCreateDialog(id, args);
    }

    /**
     * The fragment's page configuration items, if it has any.
     */
    @Override
    public List<?> configItemsList() {
        final Object fragment = fragment();
        return fragment instanceof IPageConfigurable ? ((IPageConfigurable) fragment).configItemsList() : null;
    }
}
