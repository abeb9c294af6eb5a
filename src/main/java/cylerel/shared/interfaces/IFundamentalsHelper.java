/*
 * Builds an Intent for a fundamentals screen from a relative URL, a contract id, a widget list,
 * ineligibility reasons, a title, an origin and preformatted extra parameters. Because conId is a
 * boxed Integer, the signature allows null.
 */
package cylerel.shared.interfaces;

import android.content.Context;
import android.content.Intent;

public interface IFundamentalsHelper {
    Intent getActivityStartIntent(Context context, String relUrl, Integer conId, String widgetsList,
                                  String[] tradingIneligibilityReasons, String title, String from,
                                  String extraParamsFormatted);
}
