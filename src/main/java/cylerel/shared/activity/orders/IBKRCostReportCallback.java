/*
 * Turns a Cost Report request body into a PDF download and opens the file when it is done.
 * readyToPublish builds a JSON POST download callback for a file supplied by the subclass. It then
 * asks RestWebAppSsoParamsMgr for SSO parameters, passing that callback. The subscription's
 * hourglass state is cleared on both success and failure. A finished download is opened only if
 * the hourglass is still showing, so a cancelled wait leaves the file saved but unopened.
 */
package cylerel.shared.activity.orders;

import android.app.Activity;

import com.connection.util.ILog;

import cylerel.shared.R;
import cylerel.shared.activity.base.StatefullSubscription;
import cylerel.shared.i18n.L;
import cylerel.shared.persistent.ExternalStorageUtility;
import cylerel.shared.web.IBKRCostReportPDFSsoCallback;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.ICallback;
import utils.NamedLogger;
import utils.S;

/**
 * Provides process for downloading and opening IBKR Cost Report pdf.
 */
public abstract class IBKRCostReportCallback implements ICostReportCallback
{
	/**
	 * Logger named after the concrete subclass.
	 */
	public final ILog m_logger = new NamedLogger(getClass().getSimpleName());

	public final StatefullSubscription.HourglassState m_state;
	public StatefullSubscription m_subscription;

	public IBKRCostReportCallback(StatefullSubscription subscription, StatefullSubscription.HourglassState state) {
		m_subscription = subscription;
		m_state = state;
	}

	@Override
	public void readyToPublish(JSONObject json, final String url, String type) {
		// Without an activity, neither the SSO request nor opening the PDF can proceed, so the
		// generic error goes through fail, which also clears the hourglass.
		final Activity activity = m_subscription.activity();
		if (activity == null) {
			m_logger.err("Cannot request Cost Report pdf, activity is missing");
			fail(L.getString(R.string.LYNX_COST_REPORT_ERROR2));
			return;
		}
		final File file = createFile();
		String body = json.toString();

		final HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");

		IBKRCostReportPDFSsoCallback downloadCallback = new IBKRCostReportPDFSsoCallback(type, file, body, headers, new ICallback<File>() {
			@Override public void done(File result) {
				if (!m_state.isShowing()) { // secure in case hourglass had been canceled, do not force open file.
					m_logger.err("Hourglass canceled, skip PDF download callback. File is saved, but not opened automatically.");
					return;
				}
				m_subscription.clearStateSync(m_state);
				ExternalStorageUtility.openFile(file, activity, "application/pdf");
			}

			// Shows the generic localized error to the user; the server message only goes to
			// S.err.
			@Override public void fail(String message) {
				m_subscription.clearStateSync(m_state);
				S.err(message);
				m_subscription.showToast(L.getString(R.string.LYNX_COST_REPORT_ERROR2));
			}
		});
		RestWebAppSsoParamsMgr.requestOrGetSsoParams(activity, RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2, downloadCallback);
	}

	/** Return file for downloading Cost Report pdf */
	public abstract File createFile();

	/**
	 * Unlike the download failure path, this one shows the given message itself in the toast.
	 */
	@Override
	public void fail(String message) {
		// hide Hourglass and show Toast with message
		m_subscription.clearStateSync(m_state);
		m_logger.err("Requesting Cost Report pdf failed. Error message: " + message);
		m_subscription.showToast(message);

	}
}
