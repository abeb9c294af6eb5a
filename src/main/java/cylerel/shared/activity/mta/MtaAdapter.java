package cylerel.shared.activity.mta;

import alerts.AlertInfo;
import alerts.ConditionType;

import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import cylerel.shared.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The MTA screen's views: the e-mail, the trades section (a trade condition on every contract)
 * and the contracts section (a price-move condition per contract), each switched on or off.
 */
public class MtaAdapter {
    /** Section of the trades: a notice for each trade of the account. */
    public static final int TRADES = 0;
    /** Section of the contracts: a notice when one of them moves. */
    public static final int CONTRACTS = 1;

    private final IMtaProvider m_provider;
    private EditText m_email;
    private SwitchCompat[] m_sections;
    private ViewGroup m_contractsView;
    private final List<AlertInfo.ConditionInfo> m_contracts = new ArrayList<>();

    public MtaAdapter(IMtaProvider provider) {
        m_provider = provider;
        m_email = (EditText) provider.findViewById(R.id.mta_email);
        m_sections = new SwitchCompat[] {(SwitchCompat) provider.findViewById(R.id.mta_trades),
            (SwitchCompat) provider.findViewById(R.id.mta_contracts)};
        m_contractsView = (ViewGroup) provider.findViewById(R.id.mta_contract_list);
        m_sections[CONTRACTS].setOnCheckedChangeListener((CompoundButton b, boolean on) ->
                m_contractsView.setVisibility(on ? ViewGroup.VISIBLE : ViewGroup.GONE));
        provider.findViewById(R.id.mta_add_contract).setOnClickListener(v -> m_provider.addContract());
    }

    /** The sections as the user left them (kept in the subscription) are switched back. */
    public void restore(IMtaSubscription subscription) {
        for (int i = 0; i < m_sections.length; i++) {
            Boolean state = subscription.getSectionState(i);
            if (state != null) {
                m_sections[i].setChecked(state);
            }
        }
    }

    /** The sections' states go to the subscription. */
    public void save(IMtaSubscription subscription) {
        for (int i = 0; i < m_sections.length; i++) {
            subscription.setSectionState(i, m_sections[i].isChecked());
        }
    }

    /** The states of the sections are kept while the screen is paused. */
    public void saveNotChecked() {
        save(m_provider.subscription());
    }

    /** Shows the alert: its e-mail, whether it has a trade condition, and its contracts. */
    public void updateFromAlertInfo(AlertInfo info) {
        if (info == null || m_email == null) {
            return;
        }
        m_email.setText(info.email());
        m_contracts.clear();
        for (AlertInfo.ConditionInfo condition : info.conditions()) {
            if (ConditionType.CONDITION_PRICE.key().equals(condition.type())) {
                m_contracts.add(condition);
            }
        }
        m_sections[TRADES].setChecked(info.hasTradeCondition());
        m_sections[CONTRACTS].setChecked(!m_contracts.isEmpty());
        m_contractsView.removeAllViews();
        for (AlertInfo.ConditionInfo condition : m_contracts) {
            TextView row = new TextView(m_contractsView.getContext());
            row.setText(condition.contractDescription() != null ? condition.contractDescription() : condition.conidEx());
            row.setPadding(0, 8, 0, 8);
            m_contractsView.addView(row);
        }
    }

    /** A contract was added to the subscription's alert: it shows, its section on (also as kept for the resume that follows). */
    public void contractAdded() {
        updateFromAlertInfo(m_provider.subscription().getOrCreateSavedInfo());
        m_sections[CONTRACTS].setChecked(true);
        m_provider.subscription().setSectionState(CONTRACTS, true);
    }

    public boolean anySectionOn() {
        for (SwitchCompat section : m_sections) {
            if (section.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the screen into the alert: the e-mail, a trade condition when trades are on and the
     * contracts when their section is on (always when keepOff, so they survive a recreation).
     */
    public void scrapeDataFromView(AlertInfo info, boolean keepOff) {
        if (m_email == null) {
            return;
        }
        String email = m_email.getText().toString().trim();
        info.email(email.isEmpty() ? null : email);
        info.conditions().clear();
        if (m_sections[TRADES].isChecked()) {
            AlertInfo.ConditionInfo trade = new AlertInfo.ConditionInfo();
            trade.type(ConditionType.CONDITION_TRADE.key());
            trade.conidEx("*");
            info.conditions().add(trade);
        }
        if (keepOff || m_sections[CONTRACTS].isChecked()) {
            info.conditions().addAll(m_contracts);
        }
    }

    public void destroy() {
        m_email = null;
        m_contractsView.removeAllViews();
    }
}
