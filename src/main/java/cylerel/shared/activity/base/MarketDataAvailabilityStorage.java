package cylerel.shared.activity.base;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.app.AlertDialog;

import com.connection.util.BaseUtils;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.util.BaseUIUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import scanner.CodeText;

/**
 * Contracts waiting for the user's answer to the market data prompt (real-time data is not
 * available: use delayed data?), kept across activity recreation, and the answers given.
 */
public class MarketDataAvailabilityStorage implements Parcelable {

    private static final Map<String, Boolean> s_insistOnDelayed = new ConcurrentHashMap<>();

    private final Map<String, CodeText> m_items = new LinkedHashMap<>();

    public MarketDataAvailabilityStorage() {
    }

    private MarketDataAvailabilityStorage(Parcel in) {
        final int size = in.readInt();
        for (int i = 0; i < size; i++) {
            final String contract = in.readString();
            final boolean hasCodeText = in.readInt() != 0;
            m_items.put(contract, hasCodeText ? new CodeText(in.readString(), in.readString()) : null);
        }
    }

    public synchronized void add(String contractStr, CodeText codeText) {
        m_items.put(contractStr, codeText);
    }

    /**
     * One line per contract, with the availability text the server gave for it.
     */
    public synchronized CharSequence getMessage() {
        final StringBuilder message = new StringBuilder(L.getString(R.string.MARKET_DATA_NOT_AVAILABLE_FOR));
        for (Map.Entry<String, CodeText> item : m_items.entrySet()) {
            message.append('\n').append(item.getKey());
            final CodeText codeText = item.getValue();
            if (codeText != null && BaseUtils.isNotNull(codeText.text())) {
                message.append(": ").append(codeText.text());
            }
        }
        return message;
    }

    /**
     * Records the user's answer for every contract now in the storage.
     */
    public synchronized void storeItems(boolean insistOnDelayed) {
        for (String contract : m_items.keySet()) {
            s_insistOnDelayed.put(contract, insistOnDelayed);
        }
    }

    /**
     * The answer stored for the contract: true for delayed data, false for declined, null if not
     * asked yet.
     */
    public static Boolean insistOnDelayed(String contractStr) {
        return s_insistOnDelayed.get(contractStr);
    }

    public synchronized void clear() {
        m_items.clear();
    }

    /**
     * "Use delayed data" answers true, the negative button or a cancel answers false.
     */
    public static AlertDialog createMarkedDataPromptDialog(Activity activity, final IMarketDataAvailabilityDialogCallback callback) {
        return BaseUIUtil.createDialogBuilder(activity)
                .setTitle(R.string.MARKET_DATA_AVAILABILITY_TITLE)
                .setMessage(callback.getMdDialogMessage())
                .setPositiveButton(R.string.USE_DELAYED_DATA, (dialog, which) -> callback.onDataAvailabilitySelected(true))
                .setNegativeButton(R.string.CANCEL, (dialog, which) -> callback.onDataAvailabilitySelected(false))
                .setOnCancelListener(dialog -> callback.onDataAvailabilitySelected(false))
                .create();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(m_items.size());
        for (Map.Entry<String, CodeText> item : m_items.entrySet()) {
            dest.writeString(item.getKey());
            final CodeText codeText = item.getValue();
            dest.writeInt(codeText != null ? 1 : 0);
            if (codeText != null) {
                dest.writeString(codeText.code());
                dest.writeString(codeText.text());
            }
        }
    }

    public static final Creator<MarketDataAvailabilityStorage> CREATOR = new Creator<MarketDataAvailabilityStorage>() {
        @Override
        public MarketDataAvailabilityStorage createFromParcel(Parcel in) {
            return new MarketDataAvailabilityStorage(in);
        }

        @Override
        public MarketDataAvailabilityStorage[] newArray(int size) {
            return new MarketDataAvailabilityStorage[size];
        }
    };
}
