package cylerel.activity.ibkey.directdebit;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import cylerel.shared.util.DirectDebitUtils;

/**
 * Drives the IB Key direct debit flow; builds the argument bundles of the direct debit screen.
 */
public class IbKeyDdController {

    /** Bundle key of the AccountListInfo. */
    public static final String ACCOUNT_LIST_INFO = "ACCOUNT_LIST_INFO";

    /**
     * Arguments for the account list: typeFlagsToRequest is 1 for incoming transactions, 2 for the
     * regular account configuration.
     */
    public static Bundle createBundle(int typeFlagsToRequest, boolean transactionsAuthorization, boolean startedFromNotification) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(ACCOUNT_LIST_INFO, new AccountListInfo(typeFlagsToRequest, transactionsAuthorization, startedFromNotification));
        return bundle;
    }

    /**
     * Arguments for authorizing the incoming transactions described by the data.
     */
    public static Bundle createBundle(DirectDebitUtils.DDTransactionsData transactionsData) {
        return DirectDebitUtils.createBundle(createBundle(1, true, false), transactionsData);
    }

    /**
     * What the direct debit screen asks the IB Key server for, and how it was opened.
     */
    public static class AccountListInfo implements Parcelable {
        private final int m_typeFlagsToRequest;
        private final boolean m_transactionsAuthorization;
        private final boolean m_startedFromNotification;

        public AccountListInfo(int typeFlagsToRequest, boolean transactionsAuthorization, boolean startedFromNotification) {
            m_typeFlagsToRequest = typeFlagsToRequest;
            m_transactionsAuthorization = transactionsAuthorization;
            m_startedFromNotification = startedFromNotification;
        }

        /** 1 - incoming transactions, 2 - regular account configuration. */
        public int getTypeFlagsToRequest() {
            return m_typeFlagsToRequest;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(m_typeFlagsToRequest);
            dest.writeInt(m_transactionsAuthorization ? 1 : 0);
            dest.writeInt(m_startedFromNotification ? 1 : 0);
        }

        public static final Creator<AccountListInfo> CREATOR = new Creator<AccountListInfo>() {
            @Override
            public AccountListInfo createFromParcel(Parcel source) {
                return new AccountListInfo(source.readInt(), source.readInt() != 0, source.readInt() != 0);
            }

            @Override
            public AccountListInfo[] newArray(int size) {
                return new AccountListInfo[size];
            }
        };
    }
}
