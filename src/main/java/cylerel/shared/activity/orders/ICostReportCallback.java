package cylerel.shared.activity.orders;

import org.json.JSONObject;

/**
 * Provides callbacks for requesting the Cost Report pdf.
 */
public interface ICostReportCallback
{
	/**
	 * Kinds of cost report request. The callbacks below do not take this type.
	 */
	enum CostReportType {
		GET,
		SAVE
	}
	/**
	 * Called when the Cost Report data is ready for requesting the pdf.
	 *
	 * @param jsonObject request body.
	 */
	void readyToPublish(JSONObject jsonObject, String url, String type);

	/**
	 * Called on any error event during pdf processing.
	 *
	 * @param message error message.
	 */
	void fail(String message);
}
