package cylerel.shared.recurringinvestment;

import account.Account;

import android.app.Activity;
import android.content.Context;

import com.connection.util.BaseUtils;

import control.Control;

import cylerel.shared.ssoserver.AssoAuthenticator;
import cylerel.shared.web.ImpactRemoteAPI;

import http.BaseHTTPRequestTask;
import http.HTTPRequester;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ssoserver.SsoAction;

import utils.BaseUrlLogic;
import utils.ICallback;
import utils.S;

/**
 * Knows which of the user's accounts may run recurring investments, and the user's recurring
 * investment plans (loaded from the web API). Until the recurring investment data has arrived no
 * account is eligible.
 */
public class RecurringInvestmentManager {

    private static final RecurringInvestmentManager s_instance = new RecurringInvestmentManager();

    /**
     * Account or allocation ids of the eligible accounts; replaced as a whole when data arrives.
     */
    private volatile Set<String> m_eligibleAccountIds = Collections.emptySet();

    /**
     * The user's plans; null until they were loaded once.
     */
    private volatile List<RecurringInvData> m_data;
    private volatile boolean m_updating;
    /** Counts the ended sessions, so that a reply to an earlier session's request is dropped. */
    private volatile int m_session;

    public static RecurringInvestmentManager instance() {
        return s_instance;
    }

    /**
     * Opens the account management web page of the plan, through single sign-on.
     */
    public static void manageRecurringInvestmentSso(Activity activity, Integer recurringInvestmentId, String account) {
        final Map<String, String> params = new HashMap<>();
        params.put("recurringInvestmentId", String.valueOf(recurringInvestmentId));
        if (account != null) {
            params.put("acct", account);
        }
        AssoAuthenticator.openBrowser(activity, new SsoAction("RECURRING_INVESTMENT_MANAGE", "AM.LOGIN", false, params));
    }

    /**
     * Opens the account management web page that sets up a new plan on the contract, through single
     * sign-on; with no account the page asks for one.
     */
    public static void createRecurringInvestmentSso(Activity activity, int conid, String account) {
        final Map<String, String> params = new HashMap<>();
        params.put("conid", String.valueOf(conid));
        if (account != null) {
            params.put("acct", account);
        }
        AssoAuthenticator.openBrowser(activity, new SsoAction("RECURRING_INVESTMENT_CREATE", "AM.LOGIN", false, params));
    }

    public static void createRecurringInvestmentSso(Activity activity, int conid) {
        createRecurringInvestmentSso(activity, conid, null);
    }

    /**
     * True when at least one of the user's accounts is eligible (what the "all accounts" view
     * shows).
     */
    public boolean isEligibleForRecurringInvestments() {
        return !m_eligibleAccountIds.isEmpty();
    }

    public boolean isCurrentAccountEligibleForRecurringInvestments() {
        return isAccountEligibleForRecurringInvestments(Control.instance().account());
    }

    public boolean isAccountEligibleForRecurringInvestments(Account account) {
        return account != null && m_eligibleAccountIds.contains(account.accountOrAllocId());
    }

    /**
     * Takes the eligible accounts from newly arrived recurring investment data.
     */
    public void eligibleAccountIds(Set<String> accountIds) {
        m_eligibleAccountIds = Collections.unmodifiableSet(new HashSet<>(accountIds));
    }

    public boolean isUpdating() {
        return m_updating;
    }

    /**
     * True while the plans are being loaded or were never loaded.
     */
    public boolean isUpdatingOrDataNotYetInitialized() {
        return m_updating || m_data == null;
    }

    /**
     * The active plan on the contract that buys soonest, or null when there is none.
     */
    public RecurringInvData getNextRecurringInvestmentData(int conid) {
        final List<RecurringInvData> data = m_data;
        if (data == null) {
            return null;
        }
        RecurringInvData next = null;
        for (RecurringInvData plan : data) {
            if (plan.conid() != conid || !plan.isActive()) {
                continue;
            }
            if (next == null || (plan.nextMaturityDate() != null
                    && (next.nextMaturityDate() == null || plan.nextMaturityDate().before(next.nextMaturityDate())))) {
                next = plan;
            }
        }
        return next;
    }

    /**
     * Loads the plans unless they are loaded or being loaded: GET {web API base}/recurring-investments,
     * a JSON object: the eligible accounts ("eligibleAccounts", their ids) and the plans ("plans",
     * each {id, conid, account, active, nextDate (epoch ms), frequency}).
     */
    public void updateRecurringInvestmentsDataIfNeeded(Context context) {
        synchronized (this) {
            if (m_updating || m_data != null) {
                return;
            }
            m_updating = true;
        }
        final int session = m_session;
        final Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        final String userName = BaseUrlLogic.userName();
        if (BaseUtils.isNotNull(userName)) {
            headers.put("X-USERNAME", userName);
        }
        final HTTPRequester requester = HTTPRequester.getInstance();
        requester.sendRequest(new BaseHTTPRequestTask(requester, ImpactRemoteAPI.baseUrl() + "/recurring-investments", null, headers, null),
                new ICallback<byte[]>() {
                    @Override
                    public void done(byte[] bytes) {
                        if (session != m_session) {
                            return;
                        }
                        try {
                            final JSONObject reply = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
                            final JSONArray eligible = reply.optJSONArray("eligibleAccounts");
                            final Set<String> ids = new HashSet<>();
                            for (int i = 0; eligible != null && i < eligible.length(); i++) {
                                ids.add(eligible.getString(i));
                            }
                            eligibleAccountIds(ids);
                            m_data = parse(reply.getJSONArray("plans"));
                        } catch (JSONException | NullPointerException e) {
                            S.err("RecurringInvestmentManager: invalid reply", e);
                        }
                        m_updating = false;
                        for (IRecurringInvestmentListener listener : m_listeners) {
                            listener.onRecurringInvestmentDataUpdated();
                        }
                    }

                    @Override
                    public void fail(String reason) {
                        S.warning("RecurringInvestmentManager: load failed: " + reason);
                        if (session != m_session) {
                            return;
                        }
                        m_updating = false;
                    }
                });
    }

    private static List<RecurringInvData> parse(JSONArray array) throws JSONException {
        final List<RecurringInvData> plans = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            final JSONObject plan = array.getJSONObject(i);
            plans.add(new RecurringInvData(
                    plan.has("id") ? plan.getInt("id") : null,
                    plan.getInt("conid"),
                    plan.optString("account", null),
                    plan.optBoolean("active", true),
                    plan.has("nextDate") ? new Date(plan.getLong("nextDate")) : null,
                    plan.optString("frequency", null)));
        }
        return Collections.unmodifiableList(plans);
    }

    /**
     * Finds the plan that made the trade (execution id): GET {web API base}/recurring-investments
     * with the tradeId, whose "plans" (as above) are those that made it; the callback gets the plan's id, or null
     * when the trade is of no plan.
     */
    public void getRecurringInvestmentIdForTrade(Activity activity, String tradeId, utils.ICallback<Integer> callback) {
        final Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        final HTTPRequester requester = HTTPRequester.getInstance();
        final String url = ImpactRemoteAPI.baseUrl() + "/recurring-investments?tradeId="
                + java.net.URLEncoder.encode(tradeId, StandardCharsets.UTF_8);
        requester.sendRequest(new BaseHTTPRequestTask(requester, url, null, headers, null), new ICallback<byte[]>() {
            @Override
            public void done(byte[] bytes) {
                final List<RecurringInvData> plans;
                try {
                    plans = parse(new JSONObject(new String(bytes, StandardCharsets.UTF_8)).getJSONArray("plans"));
                } catch (JSONException | NullPointerException e) {
                    callback.fail("invalid reply: " + e);
                    return;
                }
                callback.done(plans.isEmpty() ? null : plans.get(0).recurringInvestmentId());
            }

            @Override
            public void fail(String reason) {
                callback.fail(reason);
            }
        });
    }

    /** Forgets the plans and the eligible accounts of the session that ended. */
    public void clear() {
        m_session++;
        m_updating = false;
        m_data = null;
        m_eligibleAccountIds = Collections.emptySet();
    }

    private final List<IRecurringInvestmentListener> m_listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The listener is told each time the plans are loaded. */
    public void addRecurringInvestmentsDataListener(IRecurringInvestmentListener listener) {
        m_listeners.add(listener);
    }

    public void removeRecurringInvestmentsDataListener(IRecurringInvestmentListener listener) {
        m_listeners.remove(listener);
    }

    /** How many recurring investment plans the user has; 0 until they are loaded. */
    public int recurringInvestmentCount() {
        final List<RecurringInvData> data = m_data;
        return data != null ? data.size() : 0;
    }

    /** The active plans on the contract in the current account; empty before the plans are loaded. */
    public List<RecurringInvData> getRecurringInvestmentsData(int conid) {
        final Account account = Control.instance().account();
        return plans(conid, account != null ? account.accountCode() : null);
    }

    /** The active plans on the contract in any of the user's accounts. */
    public List<RecurringInvData> getRecurringInvestmentsDataForAllAccounts(int conid) {
        return plans(conid, null);
    }

    private List<RecurringInvData> plans(int conid, String account) {
        final List<RecurringInvData> data = m_data;
        final List<RecurringInvData> ret = new java.util.ArrayList<>();
        if (data != null) {
            for (RecurringInvData plan : data) {
                if (plan.conid() == conid && plan.isActive() && (account == null || account.equals(plan.custAcctNumber()))) {
                    ret.add(plan);
                }
            }
        }
        return ret;
    }

    /**
     * When the plan buys next, as a menu's second line shows it ("Scheduled Jan 5, 2027"); its
     * frequency while the date is not known.
     */
    public static String getNextOccurrenceString(RecurringInvData data) {
        return data.nextMaturityDate() != null
                ? cylerel.shared.i18n.L.getString(cylerel.app.R.string.RI_SCHEDULED_DATE,
                        utils.DateFormatHelper.MONTH_DAY_YEAR_FORMAT.format(data.nextMaturityDate()))
                : utils.RecurringInvestmentStatusHelper.getFrequencyString(data.frequency());
    }
}
