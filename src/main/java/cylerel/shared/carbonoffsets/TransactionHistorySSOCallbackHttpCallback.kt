/*
 * Handles the transaction history download reply. After base SSO handling, it parses the body into
 * a TransactionsResponse and routes it to fail or done, depending on whether the service reported
 * an error.
 */
package cylerel.shared.carbonoffsets

import com.connection.util.BaseUtils
import cqe.BaseHttpCallbackResult
import cylerel.shared.logos.BaseSSOAuthHttpCallback
import org.json.JSONException
import utils.ICallback
import utils.S

class TransactionHistorySSOCallbackHttpCallback(errorcallback: ICallback<Any>?, callback: CarbonOffsetsDataManager.TransactionHistorySSOCallback?)
    : BaseSSOAuthHttpCallback("TransactionHistorySSOCallback", errorcallback, callback) {

    override fun isDownloadRequest(): Boolean {
        return true
    }

    override fun done(httpCallback: BaseHttpCallbackResult) {
        super.done(httpCallback)

        try {
            val json = httpCallback.responseData()

            val ret = CarbonOffsetsDataManager.TransactionsResponse(json)
            // Either field being present counts as a service error; the callback's fail gets only
            // errorMessage, while errorCode goes to the error log.
            if (!BaseUtils.isNull(ret.errorCode) || !BaseUtils.isNull(ret.errorMessage)) {
                S.err("Carbon Offsets Transaction History request returned error. Code: ${ret.errorCode}, message: ${ret.errorMessage}");
                m_callback.fail(ret.errorMessage)
            } else {
                m_callback.done(ret);
            }

            S.log("Received JSON: " + httpCallback.responseData());
        }
        catch (e: JSONException) {
            // Parse failures are reported with the raw response and the exception message.
            m_callback.fail("Service response (" + httpCallback.responseData() + ") processing error: " + e.message)
        }
    }
}
