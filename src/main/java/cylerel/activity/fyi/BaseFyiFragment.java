/*
 * Shows a list of FYI notifications through a list logic object that each subclass builds, and can
 * open one requested FYI or the latest unread one. View creation reads the requested FYI id and
 * the expand-latest flag from the fragment arguments, unless the saved state carries
 * CLEAR_INPUT_INTENT. View setup then builds the viewport restorer, gets the subscription and
 * creates the list logic, in that order. On resume the adapter receives the expand flag, the
 * requested row is expanded and both one-shot values are cleared. updateArrived repeats the expand
 * step with new extras.
 */
package cylerel.activity.fyi;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.connection.util.BaseUtils;

import cylerel.app.R;
import cylerel.shared.activity.base.RoRwSwitchLogic;
import cylerel.shared.fyi.BaseFyiListLogic;
import cylerel.shared.fyi.IFyiListViewProvider;
import cylerel.shared.ui.table.BaseTableModelAdapter;
import cylerel.shared.ui.table.ScrollControlListView;
import cylerel.shared.util.IBaseCallBack;
import cylerel.shared.util.ViewPortRestoreLogic;
import cylerel.ui.table.TableListFragment;

import utils.S;

public abstract class BaseFyiFragment<T extends BaseFyiSubscription> extends TableListFragment<T> implements IFyiListViewProvider {
    /**
     * Id of the FYI the list logic should expand, exposed through fyiIdToExpand; it goes back to
     * null once clearInitialVariables runs.
     */
    private String m_fyiLogIdToOpen;

    private ViewPortRestoreLogic m_viewPortRestoreLogic;

    private boolean m_expandLatestUnreadFyi;

    private View m_contentView;

    private ScrollControlListView m_listView;

    private BaseFyiListLogic m_logic;

    @Override
    public BaseTableModelAdapter adapter() {
        // m_logic is assigned only in onViewCreatedGuarded, so this and onResumeGuarded must not
        // run before the view is created.
        return m_logic.adapter();
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (m_listView != null) {
            // view is being recreated: unbind the previously bound table first
            unbindTable();
        }

        m_contentView = inflater.inflate(R.layout.fyi_list, container, false);
        // onSaveInstanceGuarded writes CLEAR_INPUT_INTENT as true, so a recreated view does not
        // apply the arguments' open request a second time.
        boolean skip = savedInstanceState != null && savedInstanceState.getBoolean(BaseNotificationFragment.CLEAR_INPUT_INTENT, false);
        if (!skip) {
            Bundle arguments = getArguments();
            extractRequestedFyiId(arguments);
            m_expandLatestUnreadFyi = arguments != null && arguments.getBoolean("cylerel.fyi.expand_latest_unread", false);
        }

        return m_contentView;
    }


    @Override
    public void onViewCreatedGuarded(final View view, final Bundle savedInstanceState) {
        // The list from getList must be a ScrollControlListView, or this cast throws.
        m_listView = (ScrollControlListView) getList();

        m_viewPortRestoreLogic = new ViewPortRestoreLogic(m_listView);
        m_viewPortRestoreLogic.restore(savedInstanceState);
        // The subscription is obtained before the subclass creates the list logic, which can reach
        // it through subscription().
        getOrCreateSubscription();
        m_logic = createListLogic();
    }

    private void extractRequestedFyiId(Bundle bundle) {
        m_fyiLogIdToOpen = bundle != null ? bundle.getString("cylerel.fyi.log_id") : null;
        String fyiLogId = m_fyiLogIdToOpen;
        if (BaseUtils.isNotNull(fyiLogId)) {
            // fyi id extracted from intent
            S.log("FyiActivity: requested to load FYI #" + fyiLogId, true);
        }
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
    }

    @Override
    public void onResumeGuarded() {
        // The flag must reach the adapter here, because clearInitialVariables resets it to false
        // at the end of this method.
        m_logic.adapter().expandLatestUnreadFyi(m_expandLatestUnreadFyi);

        super.onResumeGuarded();
        m_logic.adapter().cleanup();

        // Posting to the list's queue makes the viewport restore from the arguments run after this
        // resume pass has finished.
        m_listView.post(new Runnable() {
            @Override
            public void run() {
                m_viewPortRestoreLogic.restore(getArguments());
            }
        });

        if (m_logic != null) {
            m_logic.expandRowIfNeeded();
        }

        // Clearing here means a requested id or expand flag is applied on only the first resume
        // after it was read.
        clearInitialVariables();
    }

    @Override
    public void onSaveInstanceGuarded(Bundle outState) {
        super.onSaveInstanceGuarded(outState);
        if (m_viewPortRestoreLogic != null) {
            m_viewPortRestoreLogic.save(outState);
            // The viewport is written both into the saved bundle and into the hosting activity's
            // intent.
            m_viewPortRestoreLogic.save(getActivity().getIntent());
        }
        // Tells onCreateViewGuarded on recreation to skip reading open requests from the
        // arguments.
        outState.putBoolean(BaseNotificationFragment.CLEAR_INPUT_INTENT, true);
    }

    @Override
    public Activity activity() {
        return getActivity();
    }

    @Override
    public BaseFyiSubscription subscription() {
        return getSubscription();
    }

    @Override
    public void startFullAuthenticationIfNeeded(IBaseCallBack cb) {
        RoRwSwitchLogic.startFullAuthIfNeeded(getActivity(), cb);
    }

    public abstract BaseFyiListLogic createListLogic();

    @Override
    public void updateArrived(final Bundle extras) {
        // The Runnable is run at once on the calling thread, not posted.
        new Runnable() {
            @Override
            public void run() {
                // The new extras replace the requested id, which becomes null when the extras are
                // null.
                extractRequestedFyiId(extras);
                if (m_logic != null) {
                    m_logic.expandRowIfNeeded();
                }
                clearInitialVariables();
            }
        }.run();
    }


    /**
     * to handle requests to force expand requested FYI only once
     */
    private void clearInitialVariables() {
        m_fyiLogIdToOpen = null;
        m_expandLatestUnreadFyi = false;
    }

    @Override
    public View contentView() {
        return m_contentView;
    }

    @Override
    public String fyiIdToExpand() {
        return m_fyiLogIdToOpen;
    }

    @Override
    public int listId() {
        return R.id.fyi_list_view;
    }

    @Override
    public ScrollControlListView listView() {
        return m_listView;
    }
}
