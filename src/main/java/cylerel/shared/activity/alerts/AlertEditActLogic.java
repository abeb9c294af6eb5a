/*
 * Drives an alert create/edit screen for a host activity reached through IAlertEditProvider,
 * keeping the form in an AlertEntryDataHolder and sending loads, saves, activation and deletion
 * through an IAlertEditBaseSubscription. init must run first: it works out the alert id, binds the
 * two buttons, builds the holder, and refills it from the launch parcelable or the subscription's
 * saved state. Later screen updates come through updateFromAlertInfo, which refreshes the form,
 * the activate label and the done or canceled button visibility. Leaving with unsaved edits shows
 * an exit dialog whose save, discard and cancel actions are the three Runnable fields.
 */
package cylerel.shared.activity.alerts;

import account.Account;
import account.AllocationDataHolder;

import alerts.AlertInfo;
import alerts.AlertStatus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.connection.util.BaseUtils;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.persistent.Config;
import cylerel.shared.util.ActivityRequestCodes;
import cylerel.shared.util.BaseUIUtil;

import java.util.AbstractCollection;
import java.util.ArrayList;

import utils.S;

/**
 * Subclasses supply the holder factory, the button-state check and the reaction to a cancelled
 * exit dialog.
 */
public abstract class AlertEditActLogic {

	public final IAlertEditProvider m_provider;

	public Button m_activate;
	public Button m_delete;
	/**
	 * Null means a new alert is being created, and many branches below test this to choose between
	 * create and edit behaviour.
	 */
	public Long m_alertId;
	/**
	 * Names of existing alerts, used only to reject a duplicate name when a new alert is created.
	 */
	public ArrayList m_alertNames;
	public AlertEntryDataHolder m_dataHolder;
	public IAlertEditBaseSubscription m_subscription;

	public AlertEditActLogic(IAlertEditProvider provider) {
		m_provider = provider;
	}

	public void init(Bundle savedInstanceState) {
		final Intent intent = getIntent();

		{
			ArrayList alertNames = intent.getStringArrayListExtra("cylerel.activity.alerts.AlertNames");
			if (alertNames != null) {
				m_alertNames = alertNames;
			} else {
				m_alertNames = new ArrayList();
			}
		}
		// A missing id extra reads as 0, and so does a saved state without ALERT_ID, so 0 stands
		// for "no alert". For example, an intent without an id plus a saved ALERT_ID of 42 gives
		// 42 and edit mode, while no id anywhere ends as null.
		m_alertId = intent.getLongExtra("cylerel.act.order.orderId", 0);
		if (savedInstanceState != null && m_alertId == 0) {
			m_alertId = savedInstanceState.getLong("ALERT_ID");
		}
		if (m_alertId == 0) {
			m_alertId = null;
		}
		{
			m_activate = (Button)findViewById(R.id.button_activate_deactivate);
			m_delete = (Button)findViewById(R.id.button_delete);

			// One shared listener handles both buttons and tells them apart by view identity.
			m_activate.setOnClickListener(m_onClickListener);
			m_delete.setOnClickListener(m_onClickListener);

		}
		m_dataHolder = createAlertEntryDataHolder();
		if (m_alertId != null) {
			m_dataHolder.setAlertEditMode();
		} else {
			if (savedInstanceState == null) {
				// prefill the email from the settings for a new alert
				final String email = Config.INSTANCE.email();
				if (BaseUtils.isNotNull(email)) {
					m_dataHolder.setMessage("", email, false);
				}
			}
		}

		m_subscription = m_provider.getTheSubscription();

		// A launch parcelable is applied only on a fresh start, because after recreation the
		// subscription's saved state holds the user's newer edits.
		final AlertParamsParcelable parcelable = intent.getParcelableExtra("cylerel.activity.alerts.AlertData");

		if (savedInstanceState == null && parcelable != null) {
			final Account account = AllocationDataHolder.findAccountByAllocId(intent.getStringExtra("cylerel.act.order.account"));
			if (account != null && !Account.isSelectHint(account)) {
				m_dataHolder.setAccount(account);
			}
			m_dataHolder.restoreFromParcelable(parcelable);
		} else {
			// we will restore from saved subscription state
			m_dataHolder.restore(m_subscription);
		}
		
		// Content starts hidden; onResumeGuarded decides when to show it.
		m_dataHolder.setVisible(false);

		// The activate button first reads as "deactivate" until real alert info arrives through
		// updateFromAlertInfo.
		checkButtons(true);
	}

	public abstract AlertEntryDataHolder createAlertEntryDataHolder();

	public abstract void checkButtons();

	public Long alertId() {
		return m_alertId;
	}

	public int alertMissingMailMsg() {
		return R.string.ALERT_MISSING_EMAIL_MSG;
	}

	public int alertNotValidMailMsg() {
		return R.string.ALERT_NOT_VALID_EMAIL_MSG;
	}

	/**
	 * Handles results from the condition editor: an add appends the returned condition, an edit
	 * replaces the one at the returned index. Cancelled results or results without data are
	 * ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK  &&  data != null) {
			final Bundle bundle = data.getExtras();
			if (requestCode == ActivityRequestCodes.ADD_CONDITION_REQUEST) {
				final ConditionInfoParcelableWrapper wrapper = bundle.getParcelable("cylerel.activity.alerts.Condition");
				final String logicBind = bundle.getString("cylerel.activity.alerts.ConditionBind");
				m_dataHolder.addCondition(wrapper, logicBind);
			} else if (requestCode == ActivityRequestCodes.EDIT_CONDITION_REQUEST) {
				final ConditionInfoParcelableWrapper wrapper = bundle.getParcelable("cylerel.activity.alerts.Condition");
				// A missing index becomes -1, and that value is passed on to the holder unchanged.
				final int index = bundle.getInt("cylerel.activity.alerts.ConditionIndex", -1);
				final String logicBind = bundle.getString("cylerel.activity.alerts.ConditionBind");
				if (wrapper != null) {
					// The returned bind value is copied into the condition before the replacement,
					// so the holder receives the edited logic binding too.
					wrapper.conditionInfo().logicBind(logicBind);
				}
				m_dataHolder.changeCondition(index, wrapper);
			}
		}
	}

	public void onResumeGuarded() {
		final AlertInfo info = m_subscription.lastInfo();
		updateFromAlertInfo(info);
		// alert content is shown for edit alert when it is loaded (lastInfo is not null) and for create alert it is shown immediately
		m_dataHolder.setVisible(m_alertId == null  ||  m_subscription.lastInfo() != null);
	}

	public void destroy() {
		if (m_dataHolder != null) {
			m_dataHolder.destroy();
		}
	}

	/**
	 * Runs the subclass button check, then labels the toggle by the current state: active shows
	 * "deactivate", inactive shows "activate".
	 */
	public void checkButtons(boolean active) {
		checkButtons();
		m_activate.setText(L.getString(active ? R.string.DEACTIVATE : R.string.ACTIVATE));
	}

	/**
	 * Hands the holder's content to the subscription, which keeps it across recreation, and stores
	 * the id so init can recover it when the relaunch intent has none.
	 */
	public void onSaveInstanceStateGuarded(Bundle outState) {
		m_dataHolder.destroy();
		m_subscription.saveData(m_dataHolder);
		if (m_alertId != null) {
			outState.putLong("ALERT_ID", m_alertId);
		}
	}

	public void saveAlert(boolean showMessage, Boolean newActiveState) {
		saveAlert(showMessage, newActiveState, null);
	}
		
	/**
	 * Saves only after validation passes. newActiveState may be null, which SAVE_CHANGES uses for
	 * an existing alert, and alertCreatedAction is passed through to the subscription.
	 */
	public void saveAlert(boolean showMessage, Boolean newActiveState, Runnable alertCreatedAction) {
		final AlertInfo alertInfo = m_dataHolder.getAlertInfo();
		alertInfo.id(m_alertId);

		final String validationMessage = validateAlertInfo(alertInfo);
		if (BaseUtils.isNotNull(validationMessage)) {
			showValidationMessage(validationMessage);
		} else {
			// The settings email is filled from the alert's email only when settings have none, so
			// an existing setting is never overwritten here.
			if (BaseUtils.isNull(Config.INSTANCE.email())) {
				final String email = alertInfo.email();
				if (BaseUtils.isNotNull(email)) {
					Config.INSTANCE.email(email);
					S.log("Settings email updated", true);
				}
			}
			m_subscription.createActivateAlert(m_alertId == null, alertInfo, showMessage, newActiveState, alertCreatedAction);
		}
	}

	public void showValidationMessage(String validationMessage) {
		m_subscription.showMessage(validationMessage);
	}

	public void discardChanges() {
		m_provider.finish();
	}

	/**
	 * Checks in a fixed order and returns the first failing message, or null when valid: no
	 * conditions, no name, bad email, then a duplicate name for new alerts only. An edited alert
	 * may keep a name that is already in the list.
	 */
	public final String validateAlertInfo(AlertInfo infoBase) {
		String mailMsg = null;
		final String email = infoBase.email();
		final AbstractCollection conditions = infoBase.conditions();
		String retVal;
		if (conditions == null || conditions.isEmpty()) {
			retVal = L.getString(R.string.ALERT_HAS_NO_CONDITIONS);
		} else if (BaseUtils.isNull(infoBase.name())) {
			retVal = L.getString(R.string.ALERT_HAS_NO_NAME);
		} else if ((mailMsg = verifyEmail(email)) != null) {
			retVal = mailMsg;
		} else if (m_alertId == null && m_alertNames.contains(infoBase.name())) {
			retVal = L.getString(R.string.ALERT_NAME_ALREADY_EXISTS);
		} else {
			retVal = null;
		}
		return retVal;
	}

	/**
	 * Returns null for a usable email, otherwise the missing or invalid message; subclasses can
	 * change the message resources through the two overridable getters.
	 */
	public final String verifyEmail(String email) {
		String mailMsg = null;
		if (BaseUtils.isNull(email)) {
			mailMsg = L.getString(alertMissingMailMsg());
		} else if (!AlertsUtility.isEmailValid(email)) {
			mailMsg = L.getString(alertNotValidMailMsg());
		}
		return mailMsg;
	}

	public boolean isAlertChangedByUser() {
		return m_dataHolder.isChangedByUser();
	}

	/**
	 * Null info (not loaded yet) leaves the toggle labelled "activate" and skips the done check.
	 */
	public void updateFromAlertInfo(final AlertInfo alertInfo) {
		m_dataHolder.updateFormAlertInfo(alertInfo);
		checkButtons(alertInfo != null && alertInfo.active());
		m_dataHolder.checkStates();
		if (alertInfo != null) {
			checkAlertIsDone(alertInfo);
		}
    }

	/**
	 * Clears the user-changed flag before refreshing, so a later back press does not ask to save
	 * what was just submitted.
	 */
	public void alertSubmitted() {
		m_dataHolder.resetChangedByUser();
		final AlertInfo info = m_subscription.lastInfo();
		updateFromAlertInfo(info);
	}

	public void showConditionSelect(String contractName) {
		m_subscription.selectCondition(contractName);
	}

	/**
	 * A done alert has its content marked done and the activate button hidden; a canceled alert
	 * also has delete hidden. A canceled alert counts as done, so both buttons go.
	 */
	public final void checkAlertIsDone(AlertInfo info) {
		if (alertIdDone(info)) {
			m_dataHolder.setAlertDone(m_subscription.lastInfo());
			m_activate.setVisibility(View.GONE);
		}
		if (alertCanceled(info)) {
			m_delete.setVisibility(View.GONE);
		}
	}

    /**
     * True for a triggered alert that is not repeatable, or for any canceled alert. Because &&
     * binds tighter than ||, a triggered repeatable alert gives false unless it is canceled.
     */
    public static boolean alertIdDone(final AlertInfo info) {
        return info != null &&
            ((info.isTriggered() || BaseUtils.equals(info.status(), "Triggered")) && !info.repeatable() ||
            AlertStatus.isCanceled(info.status()));
    }

    public static boolean alertCanceled(final AlertInfo info) {
        return info != null && AlertStatus.isCanceled(info.status());
    }

    public View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view) {
			if (view == m_activate) {
				activateDeactivateAlert();
			} else if (view == m_delete) {
				deleteAlert();
			}
		}
	};

	/**
	 * Deletion applies only to an existing alert; the subscription's confirm-delete state handles
	 * the confirmation.
	 */
	public void deleteAlert() {
		if (m_alertId != null){
			m_subscription.confirmDeleteState().confirmDelete(m_alertId, true);
		}
	}

	/**
	 * Toggles against the last loaded state. If the form has unsaved edits, it saves them with the
	 * flipped active flag so the edits are kept; otherwise it asks the subscription for a bare
	 * toggle.
	 */
	public void activateDeactivateAlert() {
		if (m_alertId  != null) {
			final AlertInfo info = m_subscription.lastInfo();
			if (info != null) {
				if (m_dataHolder.isChangedByUser()) {
					saveAlert(false, !info.active());
				} else {
					m_subscription.activateDeactivateAlert(m_alertId, !info.active(), false);
				}
			} else {
				m_subscription.showMessage("Unable to activate/deactivate alert, data missing");
			}

		}
	}

    /**
     * Id 4 is the one onBackPressed passes to showDialog; any other id yields null.
     */
    public Dialog onCreateDialog(int id) {
		if (id == 4) {
			return createExitDialog();
		}
		return null;
    }

    public final Dialog createExitDialog() {
        return BaseUIUtil.createOKCancelDiscardDialog(getActivity(), L.getString(R.string.ALERT_EDIT_EXIT_MESSAGE), R.string.SAVE, R.string.DISCARD, R.string.CANCEL,
                SAVE_CHANGES,
                DISCARD_CHANGES,
                CANCEL_CHANGES
        );
    }

	public Runnable SAVE_CHANGES = new Runnable() {
		@Override
		public void run() {
            // A new alert is saved as active, while an existing one keeps its state (null leaves
            // it unchanged).
            saveAlert(true, m_alertId != null ? null : true);
        }
	};

	public Runnable CANCEL_CHANGES = new Runnable() {
        @Override
        public void run() {
        	cancelled();
		}
    };

	public Runnable DISCARD_CHANGES = new Runnable() {
        @Override
        public void run() {
			discardChanges();
		}
    };

	public abstract void cancelled();

	/**
	 * Asks about unsaved edits only when the holder reports user changes; otherwise it closes the
	 * screen directly.
	 */
	public void onBackPressed() {
        if (isAlertChangedByUser()) {
            m_provider.showDialog(4);
        } else {
            DISCARD_CHANGES.run();
        }
    }

	/**
	 * Consumes the back key so the default finish does not bypass the unsaved-changes check.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else
            return false;
    }

	public Activity getActivity() {
		return m_provider.getActivity();
	}


	public final Intent getIntent() {
		return m_provider.getIntent();
	}

	public View findViewById(int id) {
		return m_provider.findViewById(id);
	}

}
