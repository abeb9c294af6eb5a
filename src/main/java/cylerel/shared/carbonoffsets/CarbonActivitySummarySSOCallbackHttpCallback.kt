/*
 * Handles the HTTP reply for the activity summary download. After base SSO handling, it parses the
 * body into an ActivitySummary and hands it to m_callback, or reports a JSON parse failure.
 */
package cylerel.shared.carbonoffsets

import cqe.BaseHttpCallbackResult
import cylerel.shared.logos.BaseSSOAuthHttpCallback
import org.json.JSONException
import utils.ICallback
import utils.S

class CarbonActivitySummarySSOCallbackHttpCallback(errorcallback: ICallback<Any>?, callback: CarbonOffsetsDataManager.CarbonActivitySummarySSOCallback?)
    : BaseSSOAuthHttpCallback("CarbonActivitySummarySSOCallback", errorcallback, callback) {

    override fun isDownloadRequest(): Boolean {
        return true
    }

    override fun done(httpCallback: BaseHttpCallbackResult) {
        super.done(httpCallback)

        try {
            val json = httpCallback.responseData()

            val data = CarbonOffsetsDataManager.ActivitySummary(json)
            m_callback.done(data)

            S.log("Received JSON: " + httpCallback.responseData());
        }
        catch (e: JSONException) {
            // Only JSONException is caught; the failure text carries the raw response and the
            // parser's message, and the success log is skipped.
            m_callback.fail("Service response (" + httpCallback.responseData() + ") processing error: " + e.message)
        }
    }
}
