/*
 * Builds an Intent for a named portfolio page and reports whether a given page is enabled.
 */
package cylerel.shared.interfaces;

import android.content.Context;
import android.content.Intent;

import cylerel.activity.portfolio.PortfolioPageNames;

public interface IPortfolioHelper {
    Intent getStartIntent(Context context, PortfolioPageNames pageName);

    boolean isPageEnabled(PortfolioPageNames page);
}
