/*
 * Hosts app fragments in one container and restores the last active fragment class from user
 * persistent storage, or TestFragment when none is known. In single-fragment mode it instead hands
 * off to the navigation menu destination and finishes. Managed dialog requests are passed to the
 * added IBaseFragment instances. popBackStack closes tracked dialogs, pops one back-stack entry,
 * tells the popped fragment it was cancelled and hides the keyboard.
 */
package cylerel.activity.base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import control.Control;

import cylerel.activity.debug.TestFragment;
import cylerel.activity.navmenu.NavMenuBlankActivity;
import cylerel.app.R;
import cylerel.shared.activity.base.IMultiFragmentActivity;
import cylerel.shared.persistent.IUserPersistentStorage;
import cylerel.shared.persistent.UserPersistentStorage;
import cylerel.shared.util.BaseUIUtil;

import java.util.List;
import java.util.Vector;

import utils.S;

public class MultiFragmentActivity extends BaseFragmentActivity implements IMultiFragmentActivity {

    private static final Class<TestFragment> DEF_FRAGMENT_CLASS = TestFragment.class;

    /**
     * Ids of managed dialogs that popBackStack removes and then forgets.
     */
    private Vector<Integer> m_managedDialogIds = new Vector<>();

    public MultiFragmentActivity() {
    }

    @Override
    public void onCreateGuarded(final Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);

        // In single-fragment mode this activity does not stay: fragments are removed, the
        // destination activity is opened and the early return skips setContentView and fragment
        // restoration.
        if (FragmentMode.isSingleFragmentMode()) {
            S.log("cfg change -> switch to single fragment mode", true);
            removeAllFragments();
            NavMenuBlankActivity.openDestinationActivity(this);
            finish();
            return;
        }

        setContentView(R.layout.multiple_fragment);

        IUserPersistentStorage persStorage = UserPersistentStorage.instance();
        // A null storage instance and a null stored class both fall back to DEF_FRAGMENT_CLASS.
        Class<? extends Fragment> lastFragClass = persStorage == null ? DEF_FRAGMENT_CLASS : persStorage.lastActiveFragment();


        S.log("Restoring last fragment: " + persStorage + " " + lastFragClass);

        // recreate the fragment that was active last, as remembered in user persistent storage
        startRootFragment(this, (null != lastFragClass) ? lastFragClass : DEF_FRAGMENT_CLASS);
    }

    /**
     * Makes fragmentClass the fragment in R.id.fragment_container. replace is three-valued: false
     * adds into an empty container, true replaces a fragment of another class, and null means that
     * class is already there and nothing happens. So two calls with one class create a single
     * instance.
     */
    public static void startRootFragment(final AppCompatActivity activity, final Class<? extends Fragment> fragmentClass) {
        if (Control.logAll()) S.debug("MultiFragmentActivity.startRootFragment() fragmentClass=" + fragmentClass);
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            List<Fragment> frags = fragmentManager.getFragments();
            if (Control.logAll()) S.debug(" fragments=" + frags);

            Fragment rootFragment = fragmentManager.findFragmentById(R.id.fragment_container);
            if (Control.logAll()) S.debug("  rootFragment=" + rootFragment);
            Boolean replace;
            if (rootFragment == null) {
                replace = false; // add
            } else {
                boolean sameClass = rootFragment.getClass().equals(fragmentClass);
                if (Control.logAll()) S.debug("   sameClass=" + sameClass);

                if (sameClass) {
                    // no replace needed
                    replace = null; // none
                } else {
                    replace = true; // replace
                }
            }
            if (Control.logAll()) S.debug("   replace=" + replace);

            if (null != replace) {

                // newInstance needs a public no-argument constructor; a failure here or in the
                // transaction is caught and only logged.
                Fragment fragment = fragmentClass.newInstance();
                if (Control.logAll()) S.debug("   new fragment created: " + fragment);

                FragmentTransaction trans = fragmentManager.beginTransaction();
                if (replace) {
                    if (Control.logAll()) S.debug("  replace fragment in transaction: " + fragment);
                    trans.replace(R.id.fragment_container, fragment);
                } else {
                    if (Control.logAll()) S.debug("  add fragment to transaction: " + fragment);
                    trans.add(R.id.fragment_container, fragment);
                }
                // No addToBackStack call is made, so this change creates no back-stack entry.
                trans.commit();
            } else if (Control.logAll()) S.debug("  no rootFragment change needed");
        } catch (Exception e) {
            S.err("Error creating new Fragment " + fragmentClass + ": " + e, e);
        }
    }

    @Override
    public Dialog onCreateDialog(final int id, final Bundle bundle) {
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        if (Control.logAll()) S.debug("onCreateDialog(id=" + id + ") fragments=" + frags);
        // Fragments are asked in manager order, skipping null, unadded or non-IBaseFragment
        // entries, and the first non-null dialog wins; if none answers, an error is logged and the
        // base class decides.
        for (Fragment fragment : frags) {
            if (fragment != null && fragment.isAdded() && fragment instanceof IBaseFragment) {
                Dialog dialog = ((IBaseFragment) fragment).onCreateDialog(id, bundle, this);
                if (dialog != null) {
                    if (Control.logAll()) {
                        S.debug("got dialog[id=" + id + "] provided by fragment:" + frags + "; " + dialog);
                    }
                    return dialog;
                }
            }
        }

        S.err("requested dialog[id=" + id + "] not created. fragments=" + frags);

        return super.onCreateDialog(id, bundle);
    }

    @Override
    public void onPrepareDialog(int id, final Dialog dialog, final Bundle args) {
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        if (Control.logAll()) S.debug("onPrepareDialog(id=" + id + ") fragments=" + frags);
        for (Fragment fragment : frags) {
            if (fragment != null && fragment.isAdded() && fragment instanceof IBaseFragment) {
                // A fragment returning true claims the preparation and later fragments are not
                // asked; super runs either way.
                if (((IBaseFragment) fragment).onPrepareDialog(id, dialog, args)) break;
            }
        }
        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    public void popBackStack() {
        removeAllDialogs();

        FragmentManager fragmentManager = getSupportFragmentManager();
        int entryCount = fragmentManager.getBackStackEntryCount();

        // With no back-stack entries nothing is popped and no fragment is notified, but dialogs
        // are still removed and the keyboard hidden.
        if (entryCount > 0) {
            List<Fragment> frags = fragmentManager.getFragments();
            // Uses the last fragment in the manager's fragment list, which is the one most
            // recently added and so the one being popped.
            Fragment fragment = frags.isEmpty() ? null : frags.get(frags.size() - 1);

            // FragmentManager.popBackStack is asynchronous, so the fragment is picked from the
            // list before the call and notified once the pop is queued.
            fragmentManager.popBackStack();

            if (fragment instanceof IBaseFragment) {
                // onResult() replacement for fragments
                ((IBaseFragment) fragment).onResultCancel();
            }
        }

        BaseUIUtil.hideSoftKeyboard(this);
    }

    private void removeAllDialogs() {
        // The Vector is cleared after the loop, not inside it, so it is not changed while being
        // iterated.
        for(int id : m_managedDialogIds)
            removeDialog(id);

        m_managedDialogIds.clear();
    }



    @Override
    public int getThemeId() {
        return R.style.MultiFragmentTheme;
    }
}
