/*
 * Web view fragment for the transactions web app that handles a direct-debit authorization round
 * trip. When web app integration is allowed, each page load injects a script that merges an
 * AM_capabilities entry into $app.option. A non-cancelled result for the direct-debit auth request
 * becomes a callback message carrying the returned request_id, which is sent back into the page.
 * Any other result goes to the base fragment.
 */
package cylerel.activity.liveorders;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import cylerel.activity.melneno.restapiwebapp.Gen2BaseWebAppProcessor;
import cylerel.activity.melneno.restapiwebapp.am.Gen2WebViewFragment;
import cylerel.shared.util.ActivityRequestCodes;
import cylerel.shared.util.DirectDebitUtils;
import cylerel.shared.web.JSInjector;

import utils.Optional;

public class TransactionsWebappFragment extends Gen2WebViewFragment {
	private final String AM_CAPABILITIES = "AM_capabilities";
	@Override
	public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
		if (requestCode == ActivityRequestCodes.DIRECT_DEBIT_REQ_AUTH && resultCode != Activity.RESULT_CANCELED) {
			// A missing result intent passes a null request id.
			sendToWebApp(DirectDebitUtils.composeCallBackMessageForWebApp(data != null? data.getStringExtra("request_id"):null, logger()));
		} else {
			super.onActivityResultGuarded(requestCode, resultCode, data);
		}
	}

	@Override
	public String loggerName() {
		return "TransactionsWebappFragment";
	}

	@Override
	public Gen2BaseWebAppProcessor createWebDrivenWebAppProcessor() {
		return new Gen2WebappProcessor() {
			@Override
			public void jsInjectionsOnPageLoaded(WebView view) {
				super.jsInjectionsOnPageLoaded(view);
				if (DirectDebitUtils.isWebAppIntegrationAllowed()) {
					final String setAmCapabilityScript = "$app.option = { ...$app.option, ...{json_data} }";
					// This produces {"AM_capabilities":["ibkey_dd_auth"]}, which replaces
					// {json_data} in the spread expression above.
					final String json = String.format("{\"%s\":[\"%s\"]}", AM_CAPABILITIES,"ibkey_dd_auth");
					JSInjector.makeInjections(view, ListBackport.asList(setAmCapabilityScript.replace("{json_data}", json)), Optional.empty(), Optional.of(logger()));
				}
			}
		};
	}
}
