/*
 * Handles the carbon library download reply: base SSO handling runs first, then the body is parsed
 * into a CarbonLibrary and passed to m_callback.done.
 */
package cylerel.shared.carbonoffsets

import cqe.BaseHttpCallbackResult
import cylerel.shared.logos.BaseSSOAuthHttpCallback
import org.json.JSONException
import utils.ICallback
import utils.S

class CarbonLibrarySSOCallbackHttpCallback(errorcallback: ICallback<Any>?, callback: CarbonOffsetsDataManager.CarbonLibrarySSOCallback?)
    : BaseSSOAuthHttpCallback("CarbonActivitySummarySSOCallback", errorcallback, callback) {

    override fun isDownloadRequest(): Boolean {
        return true
    }

    override fun done(httpCallback: BaseHttpCallbackResult) {
        super.done(httpCallback)

        try {
            val json = httpCallback.responseData()

            val data = CarbonOffsetsDataManager.CarbonLibrary(json)
            m_callback.done(data)

            // Logging comes after the callback, so it is skipped whenever parsing throws.
            S.log("Received JSON: " + httpCallback.responseData());
        }
        catch (e: JSONException) {
            // A JSONException becomes a fail message quoting the raw response; other exception
            // types are not caught here.
            m_callback.fail("Service response (" + httpCallback.responseData() + ") processing error: " + e.message)
        }
    }
}
