/*
 * Drives a small screen for editing an alert's message text and email. It fills both fields from
 * intent extras, and can lock them through an editable flag that defaults to true. It returns the
 * edited strings under the same extra keys with RESULT_OK, or RESULT_CANCELED on discard, and
 * finishes the activity either way. Back with edits shows dialog 4, and the keyboard's Done action
 * on the email field saves at once.
 */
package cylerel.shared.activity.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.util.BaseUIUtil;

public class AlertEditMessageActLogic {

	public final IAlertEditMessageProvider m_provider;

	public EditText m_messageText;
	public EditText m_emailText;

	public AlertEditMessageActLogic(IAlertEditMessageProvider provider) {
		m_provider = provider;
	}

	public void init() {
		m_messageText = (EditText)findViewById(R.id.edit_alert_message);
		m_emailText = (EditText)findViewById(R.id.edit_email);

		final Bundle extras = getIntent().getExtras();
		m_messageText.setText(extras.getString("cylerel.activity.alerts.text"));
		m_emailText.setText(extras.getString("cylerel.activity.alerts.email"));

		m_emailText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					saveChanges();
					return true;
				} else {
					return false;
				}
			}
		});
		final boolean isEditable = extras.getBoolean("cylerel.activity.alerts.isEditable", true);
		m_emailText.setEnabled(isEditable);
		m_messageText.setEnabled(isEditable);
	}

    /**
     * Id 4 matches the dialog that onKeyDown shows when the fields differ from their initial
     * values.
     */
    public Dialog onCreateDialog(int id) {
		if (id == 4) {
			return createExitDialog();
		}
		return null;
    }

    /**
     * Only two actions are passed, save and CANCEL_CHANGES; the third action slot is null.
     */
    public final Dialog createExitDialog() {
        return BaseUIUtil.createOKCancelDiscardDialog(getActivity(), L.getString(R.string.SAVE_TEXT_MESSAGE_AND_EMAIL), R.string.SAVE, R.string.DISCARD, R.string.CANCEL,
                SAVE_CHANGES,
                CANCEL_CHANGES,
				null
        );
    }

	public Runnable SAVE_CHANGES = new Runnable() {
		@Override
		public void run() {
            saveChanges();
        }
	};

	public Runnable CANCEL_CHANGES = new Runnable() {
        @Override
        public void run() {
			discardChanges();
		}
    };

    /**
     * Always consumes back: it prompts when edited, otherwise it cancels and finishes.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (isChanged()) {
        		m_provider.showTheDialog(4);
        	} else {
        		CANCEL_CHANGES.run();
        	}
            return true;
        } else
            return false;
    }

	/**
	 * Changed means either field's text differs from the extra it was loaded from, compared
	 * through BaseUtils.equals.
	 */
	public boolean isChanged() {
		final Bundle extras = getIntent().getExtras();
		boolean retVal = !BaseUtils.equals(extras.getString("cylerel.activity.alerts.text"), m_messageText.getText().toString())
			|| !BaseUtils.equals(extras.getString("cylerel.activity.alerts.email"), m_emailText.getText().toString());
		return retVal;
	}

	/**
	 * The result reuses the input extra keys, so the caller reads the edited text and email back
	 * under the names it sent.
	 */
	public void saveChanges() {
		final Intent intent = new Intent();
        intent.putExtra("cylerel.activity.alerts.text", m_messageText.getText().toString());
        intent.putExtra("cylerel.activity.alerts.email", m_emailText.getText().toString());

		m_provider.setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public void discardChanges() {
		m_provider.setResult(Activity.RESULT_CANCELED);
		finish();
	}

	public void finish() {
		getActivity().finish();
	}

	public final Activity getActivity() {
		return m_provider.getActivity();
	}


	public Intent getIntent() {
		return m_provider.getIntent();
	}

	public View findViewById(int id) {
		return m_provider.findViewById(id);
	}

}
