/*
 * Builds a suppressible message dialog, id 124, that shows the Bundle's ERROR_MESSAGE text with an
 * OK button that does nothing beyond closing, and can be dismissed by touching outside.
 */
package cylerel.shared.activity.orders;

import android.app.Activity;
import android.os.Bundle;

import com.connection.util.BaseUtils;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.msg.SuppressibleDialog;

import utils.S;

public class InvalidPresetsDialog extends SuppressibleDialog
{
	public static final String OK = L.getString(R.string.OK_UPPERCASE);

	public InvalidPresetsDialog(Activity activity, final int id) {
		super(activity, id, false, false);
	}

	public static InvalidPresetsDialog createDialog(Activity activity, Bundle bundle ) {
		InvalidPresetsDialog invalidPresetsDlg = new InvalidPresetsDialog(activity, 124);
		// The dialog is built before the message is checked, but a null Bundle or an empty message
		// makes the method return null, so callers must handle null.
		String msg = (bundle != null) ? bundle.getString("ERROR_MESSAGE") : null;
		if (BaseUtils.isNull(msg)) {
			S.err("Cannot create InvalidPresetsDialog, message is empty");
			return null;
		}
		invalidPresetsDlg.setMessage(msg);
		invalidPresetsDlg.setPositiveButton(OK, null);
		invalidPresetsDlg.setCanceledOnTouchOutside(true);
		return invalidPresetsDlg;
	}

}
