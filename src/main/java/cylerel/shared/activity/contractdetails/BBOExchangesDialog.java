package cylerel.shared.activity.contractdetails;

import android.app.Activity;

import com.connection.util.BaseUtils;

import cylerel.shared.R;
import cylerel.shared.util.BaseUIUtil;

/**
 * Lists the exchanges that quote the best bid, ask or last price of a contract, one a line.
 */
public final class BBOExchangesDialog {

    private BBOExchangesDialog() {
    }

    /**
     * @param bboExchangesKey the key of the exchange map the codes belong to
     * @param exchangeCodes the exchanges, comma separated; nothing is shown without any
     */
    public static void showDialog(Activity activity, String bboExchangesKey, String exchangeCodes) {
        if (BaseUtils.isNull(exchangeCodes)) {
            return;
        }
        BaseUIUtil.createDialogBuilder(activity).setTitle(R.string.EXCHANGES)
                .setMessage(exchangeCodes.replace(",", "\n")).setPositiveButton(R.string.OK, null).show();
    }
}
