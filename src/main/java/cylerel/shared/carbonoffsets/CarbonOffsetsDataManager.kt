package cylerel.shared.carbonoffsets

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import utils.BaseUrlLogic
import utils.ICallback

/**
 * The carbon offsets data of an account from the web API after SSO: the library of offset
 * projects, the activity summary of a year and the transaction history. The API's base URL is the
 * "rest_api" link (the links processors of this package ask for it); each answer reaches the
 * caller's callback as the parsed object below.
 */
object CarbonOffsetsDataManager {
    /** The offset projects the account may buy into. */
    class CarbonLibrary(json: String?) {
        val projects: JSONArray = JSONObject(json ?: "").getJSONArray("projects")
    }

    /** The account's footprint and offsets in a year, in tonnes of CO2. */
    class ActivitySummary(json: String?) {
        private val m_json = JSONObject(json ?: "")
        val year: Int = m_json.getInt("year")
        val footprintTons: Double = m_json.getDouble("footprint")
        val offsetTons: Double = m_json.getDouble("offset")
    }

    /** The account's offset purchases, or the service's error. */
    class TransactionsResponse(json: String?) {
        private val m_json = JSONObject(json ?: "")
        val errorCode: String? = m_json.optString("errorCode", null)
        val errorMessage: String? = m_json.optString("errorMessage", null)
        val transactions: JSONArray = m_json.optJSONArray("transactions") ?: JSONArray()
    }

    /** Passes the parsed answer, or the failure, to the caller. */
    open class SSOCallback(private val m_target: ICallback<Any>) : ICallback<Any> {
        override fun done(result: Any) = m_target.done(result)

        override fun fail(reason: String?) = m_target.fail(reason)
    }

    class CarbonLibrarySSOCallback(target: ICallback<Any>) : SSOCallback(target)

    class CarbonActivitySummarySSOCallback(target: ICallback<Any>) : SSOCallback(target)

    class TransactionHistorySSOCallback(target: ICallback<Any>) : SSOCallback(target)

    fun sendLibraryRequest(url: String, context: Context, account: String, callback: ICallback<Any>) =
        CarbonLibrarySSOCallbackHttpCallback(callback, CarbonLibrarySSOCallback(callback))
            .execute(BaseUrlLogic.appendParamWithEncodeValue(StringBuilder("$url/carbon/library"), "account", account).toString(), null)

    fun sendActivitySummaryRequest(url: String, context: Context, account: String, year: Int, callback: ICallback<Any>) =
        CarbonActivitySummarySSOCallbackHttpCallback(callback, CarbonActivitySummarySSOCallback(callback))
            .execute(BaseUrlLogic.appendParam(BaseUrlLogic.appendParamWithEncodeValue(StringBuilder("$url/carbon/summary"), "account", account), "year", year).toString(), null)

    fun sendTransactionHistoryRequest(url: String, context: Context, account: String, callback: ICallback<Any>) =
        TransactionHistorySSOCallbackHttpCallback(callback, TransactionHistorySSOCallback(callback))
            .execute(BaseUrlLogic.appendParamWithEncodeValue(StringBuilder("$url/carbon/transactions"), "account", account).toString(), null)
}
