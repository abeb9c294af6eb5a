/*
 * Feeds a RecyclerView with one row per direct-debit account, followed by a single footer row. The
 * adapter reports the list size plus one, maps the last position to view type 1 with null data,
 * and builds an AccountViewHolder or FooterViewHolder to match. Account rows show the id text and
 * a switch set from the enrollment state. A switch toggle is passed on as a click on the whole
 * row, so the base adapter's row click handling runs for switch taps too. Replacing the list
 * through setAccounts refreshes every row.
 */
package cylerel.activity.ibkey.directdebit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import cylerel.app.R;
import cylerel.ibkey.model.directdebit.IbKeyDdAccount;
import cylerel.shared.ui.MultiViewTypeAdapter;
import cylerel.shared.ui.SelectableAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class IbKeyDdAccountAdapter extends MultiViewTypeAdapter<IbKeyDdAccount, RecyclerView.ViewHolder> {
    /**
     * Held by reference and not copied; an array passed in is wrapped by Arrays.asList, so the
     * list stays backed by that array.
     */
    public List<IbKeyDdAccount> m_accounts;

    public final LayoutInflater m_inflater;

    public IbKeyDdAccountAdapter(Context context) {
        this(context, Collections.emptyList());
    }

    public IbKeyDdAccountAdapter(Context context, IbKeyDdAccount[] accounts) {
        this(context, Arrays.asList(accounts));
    }

    public IbKeyDdAccountAdapter(Context context, List<IbKeyDdAccount> accounts) {
        super(0, 0);
        m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_accounts = accounts;
    }

    // one extra row for the footer
    @Override
    public int getItemCount() {
        return m_accounts.size() + 1;
    }

    @Override
    public IbKeyDdAccount getData(int position) {
        // The footer sits at the position equal to the list size, so it has no data and gets null.
        // For example, 3 accounts put the footer at 3, while positions 0 to 2 index the list
        // directly.
        if (m_accounts.size() == position) {
            return null;
        }
        return m_accounts.get(position);
    }

    @Override
    public int getPosition(Object data) {
        // Gives -1 for anything not in the list, such as the footer's null, unless the list itself
        // holds a null.
        return m_accounts.indexOf(data);
    }

    // 0 - account row, 1 - footer row
    @Override
    public int getItemViewType(int position) {
        return m_accounts.size() == position ? 1 : 0;
    }

    @Override
    public ViewHolder<IbKeyDdAccount> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new AccountViewHolder(parent, m_inflater, this);
        }
        if (viewType == 1) {
            return new FooterViewHolder(parent, m_inflater, this);
        }
        // Only the two types from getItemViewType are expected, so any other value fails at once.
        throw new IllegalArgumentException("IbKeyDdAccountAdapter.onCreateViewHolder() is called with an unknown viewType = " + viewType);
    }

    public void setAccounts(IbKeyDdAccount[] accounts) {
        setAccounts(Arrays.asList(accounts));
    }

    public void setAccounts(List<IbKeyDdAccount> accounts) {
        m_accounts = accounts;
        notifyDataSetChanged();
    }

    public static class AccountViewHolder extends MultiViewTypeAdapter.ViewHolder<IbKeyDdAccount> {
        public final TextView m_titleTV;
        public final SwitchCompat m_enrollSW;

        /**
         * Kept in a field so onBindViewHolder can detach and reattach the same instance.
         */
        public final CompoundButton.OnCheckedChangeListener m_checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //Activate select item state implicitly when user clicks on the switch itself
                itemView.performClick();
            }
        };

        public AccountViewHolder(@NonNull ViewGroup parent, @NonNull LayoutInflater inflater, @NonNull SelectableAdapter adapter) {
            super(inflater.inflate(R.layout.ibkey_directdebit_recyclerview_account_config, parent, false), adapter);

            m_titleTV = itemView.findViewById(R.id.titleTextView);
            m_enrollSW = itemView.findViewById(R.id.enrollSwitch);

            m_enrollSW.setOnCheckedChangeListener(m_checkedChangeListener);
        }

        @Override
        public void onBindViewHolder(IbKeyDdAccount data) {
            m_titleTV.setText(data.getIdText());
            // The listener is removed while the bound state is set. Otherwise setChecked on a
            // recycled row would fire performClick, as if the user had tapped it.
            m_enrollSW.setOnCheckedChangeListener(null);
            m_enrollSW.setChecked(data.isDirectDebitsEnrolled());
            m_enrollSW.setOnCheckedChangeListener(m_checkedChangeListener);
        }
    }

    public static class FooterViewHolder extends MultiViewTypeAdapter.ViewHolder<IbKeyDdAccount> {
        public FooterViewHolder(@NonNull ViewGroup parent, @NonNull LayoutInflater inflater, @NonNull SelectableAdapter adapter) {
            super(inflater.inflate(R.layout.ibkey_directdebit_recyclerview_footer, parent, false), adapter);
        }

        /**
         * The footer shows no data and is bound with null.
         */
        @Override
        public void onBindViewHolder(IbKeyDdAccount data) {
        }
    }
}
