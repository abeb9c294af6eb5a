package cylerel.shared.interfaces;

import android.content.Context;

public interface IOptAnalysisHelper {
    /**
     * Opens the option analysis of the contract from the context.
     */
    void startActivity(Context activity, int conid);
}
