/*
 * Screen logic for editing an MTA alert, shared by hosts that implement IMtaProvider and supply
 * processingDoneCanClose. The constructor creates an MtaAdapter and needs the views
 * hidden_focus_requester and scroll to exist. Lifecycle hooks move state between the adapter and
 * IMtaSubscription: resume pushes the saved alert into the views and restores adapter state, and
 * saving instance state scrapes the views back into the saved alert. Back handling saves a changed
 * alert before closing, or shows dialog 108 when the delivery method is invalid. Adding a contract
 * goes through contract search and onActivityResult, and a futures contract also triggers the
 * roll-over dialog.
 */
package cylerel.shared.activity.mta;

import alerts.AlertInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import com.connection.util.BaseUtils;

import contract.SecType;

import control.Control;

import cylerel.shared.R;
import cylerel.shared.activity.alerts.AlertsUtility;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.i18n.L;
import cylerel.shared.persistent.FeatureIntro;
import cylerel.shared.util.ActivityRequestCodes;
import cylerel.shared.util.BaseUIUtil;
import cylerel.shared.util.QueryContractStarter;

import utils.S;

public abstract class MtaActLogic {
    public final IMtaSubscription m_subscription;
    public final MtaAdapter m_adapter;
    public final View m_hiddenFocusRequestor;
    public final InputMethodManager m_inputManager;
    public final ScrollView m_scroll;

    public final IMtaProvider m_provider;

    public MtaActLogic(IMtaProvider provider, IMtaSubscription subscription) {
        m_provider = provider;

        m_subscription = subscription;
        m_adapter = new MtaAdapter(provider);
        m_hiddenFocusRequestor = provider.findViewById(R.id.hidden_focus_requester);
        m_inputManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        m_scroll = (ScrollView)provider.findViewById(R.id.scroll);
        // A touch-down anywhere on the scroll view hides the keyboard. Returning false lets the
        // scroll view still handle the touch.
        m_scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    m_inputManager.hideSoftInputFromWindow(m_scroll.getApplicationWindowToken(), 0);
                }
                return false;
            }
        });
    }

    public void onResumeGuarded() {
        // Focus moves to a hidden view so that no input field holds focus when the screen resumes.
        m_hiddenFocusRequestor.requestFocus();
        FeatureIntro fi = FeatureIntro.MTA;
        if (!fi.isShown()) {
            fi.markShown();
        }
        updateFromAlertInfo(m_subscription.getOrCreateSavedInfo());
        m_adapter.restore(m_subscription);

    }



    public void onSaveInstanceStateGuarded(Bundle outState) {
        m_adapter.save(m_subscription);
        AlertInfo info = m_subscription.getOrCreateSavedInfo();
        // The saved alert may not be loaded yet. In that case only the adapter's state is saved
        // and a warning is logged.
        if (info != null) {
            m_adapter.scrapeDataFromView(info, true);
        } else {
            S.warning("onSaveInstanceStateGuarded MTA alert not yet loaded");
        }
    }

    public void onDestroyGuarded() {
        m_adapter.destroy();
    }

    public void updateFromAlertInfo(AlertInfo info)
    {
        m_adapter.updateFromAlertInfo(info);
    }

    public void addContract() {
        // The chosen contract comes back through onActivityResult under
        // SEARCH_CONTRACT_REQUEST_CODE.
        Intent searchIntent = QueryContractStarter.addQuoteIntent( getActivity(), true, new String[]{SecType.BAG.key()}, null );
        getActivity().startActivityForResult(searchIntent, ActivityRequestCodes.SEARCH_CONTRACT_REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if( requestCode == ActivityRequestCodes.SEARCH_CONTRACT_REQUEST_CODE)
        {
            if(resultCode == Activity.RESULT_OK && data != null) {
                // Nothing happens unless the result carries extras and a parcelable contract.
                // Otherwise the subscription is updated first, then the adapter, then the futures
                // check runs.
                ContractSelectedParcelable added = data.getExtras() != null ? ContractSelectedParcelable.getFromIntent( data) : null;
                if(added != null) {
                    m_subscription.selectedContract(added);
                    m_adapter.contractAdded();
                    checkFutRol(added);
                }
            }
        }
    }

    public final void checkFutRol(ContractSelectedParcelable added)
    {
        SecType secType = SecType.get( added.quoteItem().secType() );
        // For futures contracts show the future roll-over dialog
        if( SecType.FUT.equals(secType) ) {
            m_subscription.showFutRolDlg();
        }
    }

    /**
     * Id 72 returns the subscription's roll-over dialog, and id 108 returns an email prompt whose
     * text depends on whether FYI is allowed. Any other id returns null.
     */
    public Dialog onCreateDialog(int id, Activity activity) {
        switch (id) {
            case 72:
                return m_subscription.futureRolloverDialog();
            case 108:
                return BaseUIUtil.createMessageDialog(activity,
                        L.getString(Control.instance().allowedFeatures().allowFyi() 
                                    ? R.string.PLEASE_ENTER_EMAIL_TO_RECEIVE_TRADE_NOTIFICATIONS 
                                    : R.string.PLEASE_ENTER_EMAIL_TO_RECEIVE_NOTIFICATIONS),
                        () -> activity.removeDialog(108));
        }
        return null;    
    }

    public final Activity getActivity() {
        return m_provider.getActivity();
    }

    /**
     * Set by onBackPressed and read on its save path, where m_onDone runs after saveAlert
     * completes.
     */
    public boolean m_allowToFinish;
    public Runnable m_onDone;

    /**
     * The checks run in order. Example: with a section on, FYI not allowed and no email, the
     * result is info.isDefaultDeliveryAvailable(). With an email set, the result is whether that
     * email is valid.
     */
    public final boolean isValidDeliveryMethod(AlertInfo info) {
        if (!m_adapter.anySectionOn()) {
            return true;
        }

        String email = info.email();
        // if feature FYI is allowed and there is no trade condition, no email is required
        if (Control.instance().allowedFeatures().allowFyi() && !info.hasTradeCondition()) {
            return true;
        }

        return BaseUtils.isNotNull(email) ? AlertsUtility.isEmailValid(email) : info.isDefaultDeliveryAvailable();
    }

    public boolean onKeyDown(int keyCode) {
        // The back key always asks to finish with no completion runnable, and the key is consumed
        // whatever onBackPressed returns.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            m_allowToFinish = true;
            m_onDone = null;
            onBackPressed(true, m_onDone);
            return true;
        }
        return false;
    }
    /**
     * Returns true when nothing is pending, meaning no saved alert or an unchanged one. It returns
     * false when a save starts or the email prompt is shown. processingDoneCanClose is called
     * right away only when allowToFinish is true.
     */
    public boolean onBackPressed(boolean allowToFinish, Runnable onDone) {
        m_allowToFinish = allowToFinish;
        m_onDone = onDone;
        boolean close = true;
        AlertInfo info = m_subscription.getOrCreateSavedInfo();
        if (info==null) {

            if (m_allowToFinish) {
                processingDoneCanClose();
            }


        } else {
            // Scraping the views before comparing makes the comparison see the user's current
            // edits.
            m_adapter.scrapeDataFromView(info, false);
            if (!AlertsUtility.mtaAlertsEquals(m_subscription.lastInfo(), info)) {
                if(isValidDeliveryMethod(info)) {
                    // With no onDone given, a completed save calls processingDoneCanClose even
                    // when allowToFinish is false.
                    if (m_onDone == null) {
                        m_onDone = new Runnable() {
                            public void run() {
                                processingDoneCanClose();
                            }
                        };
                    }
                    // closeAfter is false, so closing is left to the onDone runnable.
                    m_subscription.saveAlert(false, m_onDone);
                } else {
                    // With an invalid delivery method nothing is saved, and the user is asked for
                    // an email instead.
                    getActivity().showDialog(108);
                }
                close = false;
            } else if (m_allowToFinish) {
                processingDoneCanClose();
            }

        }

        return close;
    }

    abstract public void processingDoneCanClose();

    public void alertSubmited() {
        // After a submit, the views are refreshed from the saved alert.
        m_adapter.updateFromAlertInfo(m_subscription.getOrCreateSavedInfo());
    }

    public void onPause() {
        m_adapter.saveNotChecked();
    }
}
