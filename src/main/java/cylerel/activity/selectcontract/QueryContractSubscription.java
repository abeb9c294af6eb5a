package cylerel.activity.selectcontract;

import android.app.Activity;

import com.connection.fix.FixUtils;

import command.ICommand;

import contract.ConidEx;
import contract.ContractMessage;
import contract.TypeGroupObject;

import control.Control;

import cylerel.shared.activity.base.StatefullSubscription;
import cylerel.shared.activity.selectcontract.IQueryContractSubscription;
import cylerel.shared.interfaces.IOptionsUserCapabilitiesHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import messages.MessageProxy;
import messages.tags.FixTags;

/**
 * Subscription of a contract search screen (BaseQueryContractActivity): which list the screen
 * shows, whether restricted sec types are offered, and the type-ahead queries. Its state becomes
 * non-null once the search is ready (the type groups are known).
 */
public class QueryContractSubscription extends StatefullSubscription
        implements IQueryContractSubscription, IOptionsUserCapabilitiesHelper {

    private ListViewMode m_listViewMode;
    private boolean m_showRestrictedSecTypes;
    private boolean m_inlineSearchMode = true;

    public QueryContractSubscription(SubscriptionKey key) {
        super(key);
    }

    @Override
    protected void onSubscribe() {
    }

    @Override
    protected void onUnsubscribe() {
    }

    /**
     * The list the screen shows; null before the screen set one.
     */
    public ListViewMode listViewMode() {
        return m_listViewMode;
    }

    public void listViewMode(ListViewMode mode) {
        m_listViewMode = mode;
    }

    /**
     * Whether the search (its type-ahead results) offers the sec types the user may not trade.
     */
    public boolean showRestrictedSecTypes() {
        return m_showRestrictedSecTypes;
    }

    public void showRestrictedSecTypes(boolean show) {
        m_showRestrictedSecTypes = show;
    }

    /**
     * Whether the search runs inline in another screen rather than as a screen of its own.
     */
    public boolean inlineSearchMode() {
        return m_inlineSearchMode;
    }

    public void inlineSearchMode(boolean inlineSearchMode) {
        m_inlineSearchMode = inlineSearchMode;
    }

    /**
     * The type groups (the sec types the search offers) are known: the search is ready.
     */
    public void onTypeGroupLoaded() {
        new ReadyState().startAction();
    }

    /**
     * Asks the trading server for the type-ahead results of the text (a ContractMessage); the
     * screen gets them, or an empty result with the server's text when the search fails.
     */
    public void query(String text, ContractMessage.SearchBy by, String symbol, ContractMessage.SearchType type,
                      String exchange, String currency) {
        Control.instance().sendMessage(ContractMessage.createRequest(text, by, symbol, type, exchange, currency), new ICommand() {
            @Override
            public void process(MessageProxy reply) {
                final String error = FixTags.TEXT.fromStream(reply.idMap());
                deliver(parseResults(FixTags.SEARCH_RESULTS.fromStream(reply.idMap())), error);
            }

            @Override
            public void fail(String reason) {
                deliver(new ArrayList<>(), reason);
            }

            @Override
            public void failOnTimeout() {
                deliver(new ArrayList<>(), "timeout");
            }
        });
    }

    private void deliver(ArrayList<TypeGroupObject> result, String error) {
        if (error != null) {
            logger().warning(".query failed: " + error);
        }
        tryToRunInUI(() -> {
            final Activity activity = activity();
            if (activity instanceof BaseQueryContractActivity) {
                ((BaseQueryContractActivity) activity).typeAheadLoaded(result);
                if (error != null) {
                    ((BaseQueryContractActivity) activity).makeSnackbar(error);
                }
            }
        });
    }

    /** The groups of SEARCH_RESULTS; a malformed group is skipped. */
    public static ArrayList<TypeGroupObject> parseResults(String data) {
        final ArrayList<TypeGroupObject> result = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            return result;
        }
        for (String group : data.split(Pattern.quote(FixUtils.GRP_SEP))) {
            final String[] fields = group.split(Pattern.quote(FixUtils.FLD_SEP), -1);
            if (fields.length < 4) {
                continue;
            }
            result.add(new TypeGroupObject(fields[0], fields[1], new ConidEx(fields[2]), Arrays.asList(fields[3].split(";"))));
        }
        return result;
    }

    /**
     * Options trading permissions are requested on the account management pages; no request for
     * them exists in the app yet.
     */
    @Override
    public void requestOptionsPermissionsWithAccountSelectionIfNeeded() {
        logger().warning(".requestOptionsPermissionsWithAccountSelectionIfNeeded: no options permission request is available");
    }

    /**
     * The list a contract search screen shows.
     */
    public enum ListViewMode {
        /** The suggestions and recent searches, before anything is typed. */
        RECENT_SEARCH,
        /** The type-ahead results of the typed text. */
        TYPE_AHEAD_SEARCH
    }

    /**
     * The search is ready; nothing to show for it.
     */
    private class ReadyState extends AbstractState {
        @Override
        public void doAction() {
        }

        @Override
        public void show() {
        }

        @Override
        public void hide() {
        }
    }
}
