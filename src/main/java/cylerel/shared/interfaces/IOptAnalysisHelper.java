package cylerel.shared.interfaces;

import android.content.Context;

public interface IOptAnalysisHelper {
    /**
     * Takes a request code along with the context used to start the screen.
     */
    void startActivity(Context activity, int requestCode);
}
