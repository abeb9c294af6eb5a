/*
 * Hosts one web-driven child fragment and forwards most host callbacks to it, usually falling back
 * to base or interface defaults while no child exists. A ContainerSubscription stores the state
 * shared across view recreation: the account last chosen in the selector and a LiveData flag for
 * selector visibility. On view creation the container finds or creates the child, writes the
 * starting account allocation and the in-app-change flag into the child's arguments, and binds the
 * visibility flag to showAccountChooserInGUI. The account listener saves each new account in the
 * subscription, hands it to the child and then calls onAccountUpdated.
 */
package cylerel.activity.melneno.restapiwebapp.common;

import account.Account;
import account.IAccountListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import control.Control;

import cylerel.activity.base.BaseFragment;
import cylerel.activity.base.IAccountChooserProvider;
import cylerel.activity.base.SharedBaseFragment;
import cylerel.activity.main.RootContainerActivity;
import cylerel.activity.melneno.WebDrivenFragment;
import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.configmenu.IPageConfigurable;
import cylerel.shared.activity.configmenu.PageConfigContext;
import cylerel.shared.ui.TwsToolbar;
import cylerel.shared.ui.component.AccountChoicerView;
import cylerel.shared.util.WebHtmlUtil;
import cylerel.shared.web.RestWebAppDataHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import utils.Optional;
import utils.S;

/**
 * Subclasses fix ChildFragmentType and build the child in createChildWebAppFragment; showing and
 * finding the chooser view is left to them.
 */
public abstract class BaseContainerForWebAppWithAccountSelector<ChildFragmentType extends WebDrivenFragment> extends BaseFragment<BaseContainerForWebAppWithAccountSelector.ContainerSubscription> implements
        IPageConfigurable, RootContainerActivity.IRootContainerFragment, IAccountChooserProvider {

    /**
     * The child manager restores a child under this tag after recreation, so the tag is how the
     * container avoids adding a second one.
     */
    public static final String WEBAPP_FRAGMENT_TAG = "childWebappFragment";

    /**
     * Null until onViewCreatedGuarded; the forwarding methods below check it and fall back when it
     * is absent.
     */
    protected ChildFragmentType m_childFragment;

    /**
     * Order matters: the account is first mapped, then saved, then given to the child, and
     * onAccountUpdated runs last so subclasses see the child already updated.
     */
    private final IAccountListener m_accountListener = account -> {

        account = supportedAllocation(account);
        final BaseSubscription mainSub = getSubscription();
        // With no subscription the choice is only logged, not saved, yet the child and
        // onAccountUpdated still get it.
        if (mainSub != null) {
            ((ContainerSubscription) mainSub).selectedAccount(account); //save the new change
        } else {
            S.err("BaseContainerForWebAppWithAccountSelector.m_accountListener can't set new account due subscription is null");
        }

        // Read into a local once so the null check and the call use the same reference.
        WebDrivenFragment child = m_childFragment;
        if (child != null) {
            child.accountSelected(account);
        }
        onAccountUpdated(account);
    };

    /**
     * Picks the account the child starts with. With in-app change on, Control's current account
     * wins whenever it is not the very object saved in the subscription: saved A, current B gives
     * B. Otherwise the saved account is used, and current only when nothing was saved.
     */
    public Account initialAccountValue() {
        final BaseSubscription mainSub = getSubscription();
        final Account selectableAccount = mainSub != null ? ((ContainerSubscription) mainSub).selectedAccount() : null;
        final Account current = Control.instance().account();
        // A reference comparison, not a comparison of allocation ids.
        if (changeAccountInApp() && current != selectableAccount) {
            return current; //for account app change returned current account
        }
        return selectableAccount != null ? selectableAccount : current;
    }

    @Override
    public boolean supportsBottomSheetConfigMenu() {
        return m_childFragment != null && m_childFragment.supportsBottomSheetConfigMenu();
    }

    @Override
    public void beforeThreeDotMenuAction() {
        if (m_childFragment != null) {
            m_childFragment.beforeThreeDotMenuAction();
        }
    }

    public List<String> displayRules() {
        // A RestWebAppFragment child supplies its own rules; with no child the result is null.
        if (m_childFragment instanceof RestWebAppFragment) {
            return ((RestWebAppFragment) m_childFragment).displayRules();
        } else if (m_childFragment != null) {
            //generic WebDrivenFragment: take rules from the webapp init data in arguments
            final RestWebAppDataHolder webAppData = WebHtmlUtil.webAppInitDataFromBundle(getArguments());
            return webAppData != null ? webAppData.displayRules() : null;
        }
        return null;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState)  {
        // Creates the subscription before any view exists, so the listener and view setup find it.
        getOrCreateSubscription();
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root view already held by the base is reused; only when there is none is layout()
        // inflated, without attaching it to the container.
        View view = rootView();
        if (view == null) {
            view = inflater.inflate(layout(), container, false);
        }
        return view;
    }

    public Optional getChildBackPressAction() {
        // No child yields an empty Optional rather than null.
        return m_childFragment != null ? m_childFragment.backPressAction() : Optional.empty();
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);

        final FragmentManager fm = getChildFragmentManager();
        final Fragment existing = fm.findFragmentByTag(WEBAPP_FRAGMENT_TAG);
        if (existing != null) {
            m_childFragment = (ChildFragmentType) existing;
        } else {
            m_childFragment = createChildWebAppFragment();
            // The creator activity is set before the commit, because commitNow runs the child's
            // lifecycle callbacks right away.
            m_childFragment.creatorActivity(getActivity());
            final FragmentTransaction fragTrans = fm.beginTransaction();
            fragTrans.add(fragmentHolderId(), m_childFragment, WEBAPP_FRAGMENT_TAG);
            // The synchronous commit attaches the child before its arguments are filled in below,
            // and does not throw if the activity state was already saved.
            fragTrans.commitNowAllowingStateLoss();
        }

        // Runs for a reused child too, so the account keys are rewritten on every view creation.
        Bundle arguments = m_childFragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        // A null account writes a null allocation id rather than omitting the key.
        final Account forSet = initialAccountValue();
        arguments.putString("account.selected.allocation", forSet != null ? forSet.allocationId() : null);
        arguments.putBoolean("account.app.change", changeAccountInApp());
        m_childFragment.setArguments(arguments);
        // Tied to the view lifecycle, so the observer detaches when the view is destroyed and is
        // added again with the next view.
        getOrCreateSubscription().addAccountSelectorVisibilityObserver(getViewLifecycleOwner(), this::showAccountChooserInGUI);

        // Subclass hook that runs once the child exists and has its account arguments.
        postOnViewCreatedGuarded(view, savedInstanceState);
    }

    public void postOnViewCreatedGuarded(View view, Bundle savedInstanceState) {}

    @Override
    public ContainerSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        return new ContainerSubscription(key);
    }

    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        // The container handles the result first, then the child gets the same result.
        super.onActivityResultGuarded(requestCode, resultCode, data);
        if (m_childFragment != null) {
            m_childFragment.onActivityResultGuarded(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean allowThreeDotMenu() {
        // These toolbar and menu answers come from the child when present, otherwise from the base
        // class.
        return m_childFragment != null ? m_childFragment.allowThreeDotMenu() : super.allowThreeDotMenu();
    }

    @Override
    public boolean allowGlobalSearch() {
        return m_childFragment != null ? m_childFragment.allowGlobalSearch() : super.allowGlobalSearch();
    }

    @Override
    public boolean allowNotificationsOnToolbar() {
        return m_childFragment != null ? m_childFragment.allowNotificationsOnToolbar() : super.allowNotificationsOnToolbar();
    }

    @Override
    public TwsToolbar.NavDefaultDrawable navigationType(TwsToolbar toolbar) {
        return m_childFragment != null ? m_childFragment.navigationType(toolbar) : super.navigationType(toolbar);
    }

    @Override
    public boolean onPrepareDialog(int id, Dialog dialog, Bundle args) {
        final SharedBaseFragment child = m_childFragment;
        return child != null ? child.onPrepareDialog(id, dialog, args) : super.onPrepareDialog(id, dialog, args);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle bundle, Activity act) {
        final WebDrivenFragment child = m_childFragment;
        return child != null ? child.onCreateDialog(id, bundle, act) : super.onCreateDialog(id, bundle, act);
    }

    public void onNewIntent(Intent data) {
        WebDrivenFragment child = m_childFragment;
        if (child != null) {
            child.onNewIntent(data);
        }
    }

    public void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        WebDrivenFragment child = m_childFragment;
        if (child != null) {
            child.onLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        }
    }

    @Override
    public boolean reconfigureIfNeeded(FragmentActivity act, Bundle args) {
        final WebDrivenFragment child = m_childFragment;
        return child != null ? child.reconfigureIfNeeded(act, args) : super.reconfigureIfNeeded(act, args);
    }

    @Override
    public boolean isPrivacyModeToggleEnabled() {
        return m_childFragment != null ? m_childFragment.isPrivacyModeToggleEnabled() : RootContainerActivity.IRootContainerFragment.super.isPrivacyModeToggleEnabled();
    }

    @Override
    public void storagePermissionsChanged(boolean corrupted) {
        final WebDrivenFragment child = m_childFragment;
        if (child != null) {
            child.storagePermissionsChanged(corrupted);
        } else {
            super.storagePermissionsChanged(corrupted);
        }
    }

    @Override
    public View findViewById(int id) {
        // Looks in this container's own views first and searches the child only on a miss.
        View view = super.findViewById(id);
        if (view == null && m_childFragment != null) {
            view = m_childFragment.findViewById(id);
        }
        return view;
    }

    @Override
    public void creatorActivity(Activity act) {
        super.creatorActivity(act);
        final SharedBaseFragment child = m_childFragment;
        if (child != null) {
            // Kept in step so a child already present gets the same creator activity.
            child.creatorActivity(act);
        }
    }

    @Override
    public String getTitle() {
        // Empty title, not null, while no child exists.
        return m_childFragment != null ? m_childFragment.getTitle() : "";
    }

    @Override
    public Boolean onNavMenuClick(View v) {
        return m_childFragment != null ? m_childFragment.onNavMenuClick(v) : RootContainerActivity.IRootContainerFragment.super.onNavMenuClick(v);
    }

    @Override
    public boolean onBackPressed() {
        return m_childFragment != null ? m_childFragment.onBackPressed() : RootContainerActivity.IRootContainerFragment.super.onBackPressed();
    }

    @Override
    public boolean isNavigationRoot() {
        return m_childFragment != null ? m_childFragment.isNavigationRoot() : RootContainerActivity.IRootContainerFragment.super.isNavigationRoot();
    }

    //region - IPageConfigurable impl
    @Override
    public boolean configItemsPresent() {
        return m_childFragment != null && m_childFragment.configItemsPresent();
    }

    @Override
    public List<PageConfigContext> configItemsList() {
        // Copies into a new list, so callers never hold the child's list and get an empty list,
        // not null, when the child has none.
        List<PageConfigContext> result = new ArrayList<>();

        final List<PageConfigContext> childResult = m_childFragment != null ? m_childFragment.configItemsList() : null;
        if (childResult != null) {
            result.addAll(childResult);
        }

        return result;
    }
    //endregion

    //region - abstract methods
    public abstract ChildFragmentType createChildWebAppFragment();
    //endregion

    //region - IAccountChooserProvider impl
    /**
     * Implements needed logic to display account choicer if needed
     * @param show true for show, false - otherwise
     */
    @Override
    public abstract void showAccountChooserInGUI(boolean show);

    @Override
    public abstract AccountChoicerView getAccountChoicerView();
    //endregion

    public final IAccountListener accountListener() {
        // Final, so subclasses adjust account handling through supportedAllocation and
        // onAccountUpdated rather than by replacing the listener.
        return m_accountListener;
    }

    public boolean changeAccountInApp() {
        // When true, initialAccountValue prefers Control's current account and the child receives
        // the flag under account.app.change.
        return true;
    }

    public ChildFragmentType childWebAppFragment() {
        return m_childFragment;
    }

    public Account supportedAllocation(Account account) {
        // Default keeps every account; a subclass may map it to one it supports before it is saved
        // and passed on.
        return account;
    }

    public void onAccountUpdated(Account account) {}

    public int fragmentHolderId() {
        return R.id.web_app_fragment_holder; //override to change a fragment container id
    }

    public int layout() {
        return R.layout.imp_dashboard;
    }

    /**
     * Keeps the selected account and the selector visibility across view recreation; its own
     * subscribe, unsubscribe, bind and unbind hooks do nothing.
     */
    public static class ContainerSubscription extends BaseSubscription {

        /**
         * Starts visible unless the allocation data holder reports a single-account setup.
         */
        public final MutableLiveData m_isAccountSelectorVisible = new MutableLiveData<>(Control.instance().allocatDataHolder().singleAccountSetup() == false);
        public Account m_selectedAccount;

        public ContainerSubscription(SubscriptionKey key) {
            super(key, true);
        }

        public final void addAccountSelectorVisibilityObserver(LifecycleOwner lifo, Observer<Boolean> observer) {
            m_isAccountSelectorVisible.observe(lifo, observer);
        }

        public void setAccountSelectorVisibility(boolean visible) {
            // A request equal to the stored value is ignored: stored true, request true returns
            // here.
            if (S.safeUnbox((Boolean) m_isAccountSelectorVisible.getValue(), visible) == visible) {
                return;
            }
            // A show request still stores false in a single-account setup, so showing is refused
            // while the setup is single-account; setValue must run on the main thread.
            m_isAccountSelectorVisible.setValue(visible && !Control.instance().allocatDataHolder().singleAccountSetup());
        }

        public Account selectedAccount() {
            return m_selectedAccount;
        }

        public void selectedAccount(Account account) {
            m_selectedAccount = account;
        }

        @Override
        public void onSubscribe() { }

        @Override
        public void onUnsubscribe() { }

        @Override
        public void bind(Activity activity) {}

        @Override
        public void unbind(Activity activity) {}
    }
}
