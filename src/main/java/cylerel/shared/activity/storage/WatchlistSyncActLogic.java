/*
 * Lists the stored watchlists as check boxes, keeps the checked state across recreation of the
 * activity, and writes the checked watchlists back to storage. onCreateGuarded fills m_pages and
 * m_checkBoxes in the same order, so index i of one belongs to index i of the other; checkedPages,
 * state saving and restoring all depend on that pairing. The start button is re-evaluated on every
 * check change and on each resume. Dialogs go through the activity's showDialog, which calls back
 * into onCreateDialog, so onCreateGuarded must run before any sync step calls in.
 */
package cylerel.shared.activity.storage;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.persistent.QuotePagePersistentItem;
import cylerel.shared.persistent.UserPersistentStorage;
import cylerel.shared.util.BaseUIUtil;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The watchlist sync screen: lists the user's watchlists with a check box each; Start keeps the
 * checked ones as the user's watchlists (at most MAX_WATCHLISTS) and closes the screen. Also
 * shows the download progress and the "nothing found" notice of the sync. The host activity
 * lays out R.layout.watchlist_sync and forwards its lifecycle calls here.
 */
public abstract class WatchlistSyncActLogic implements IWatchlistSyncProvider {

    /** How many watchlists a user may keep. */
    public static final int MAX_WATCHLISTS = 20;

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private static final int DOWNLOAD_PROGRESS_DIALOG = 1;
    private static final int NOT_FOUND_DIALOG = 2;
    private static final String SELECTED_KEY = "cylerel.watchlist_sync.selected";

    private Activity m_activity;
    private View m_startButton;
    private final Vector<QuotePagePersistentItem> m_pages = new Vector<>();
    private final ArrayList<CheckBox> m_checkBoxes = new ArrayList<>();
    private ProgressDialog m_progressDialog;
    /**
     * Last count given to setDownloadProgress, kept so a progress dialog built later starts with
     * the current count.
     */
    private int m_downloaded;

    /**
     * Reloads the watchlists the app shows, after they changed.
     */
    public abstract void refreshWatchlistView();

    /**
     * Without a storage instance no pages are loaded; onPostCreate then shows the not-found
     * dialog. Each box starts checked.
     */
    public void onCreateGuarded(Activity activity, View root, Bundle savedInstanceState) {
        m_activity = activity;
        final UserPersistentStorage storage = UserPersistentStorage.instance();
        if (storage != null) {
            m_pages.addAll(storage.quotePages());
        }
        final LinearLayout list = root.findViewById(R.id.watchlist_sync_list);
        for (QuotePagePersistentItem page : m_pages) {
            final CheckBox checkBox = new CheckBox(activity);
            checkBox.setText(page.name());
            checkBox.setChecked(true);
            // Also fires for the changes made by loadInstanceState, so the button follows restored
            // choices.
            checkBox.setOnCheckedChangeListener((button, checked) -> checkMergeStartButtonEnabled());
            list.addView(checkBox);
            m_checkBoxes.add(checkBox);
        }
        m_startButton = root.findViewById(R.id.watchlist_sync_start);
        // Passing true makes handleRebuildWatchlists finish the activity after saving.
        m_startButton.setOnClickListener(v -> handleRebuildWatchlists(checkedPages(), true));
        if (savedInstanceState != null) {
            // Runs after the boxes exist, so their count can be compared with the saved flags.
            loadInstanceState(savedInstanceState);
        }
    }

    public void onPostCreate(Bundle savedInstanceState) {
        // With every box checked at first, 25 stored watchlists give 25 > 20, so Start stays
        // disabled until at least 5 are unchecked.
        checkMergeStartButtonEnabled();
        if (m_pages.isEmpty()) {
            showNotFoundInfo();
        }
    }

    public void onResumeGuarded() {
        checkMergeStartButtonEnabled();
    }

    public void onPause() {
    }

    public void onSaveInstanceStateGuarded(Bundle outState) {
        // One flag per box, in the order of m_pages.
        final boolean[] checked = new boolean[m_checkBoxes.size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = m_checkBoxes.get(i).isChecked();
        }
        outState.putBooleanArray(SELECTED_KEY, checked);
    }

    public void loadInstanceState(Bundle savedInstanceState) {
        final boolean[] checked = savedInstanceState.getBooleanArray(SELECTED_KEY);
        // Flags are applied only when their count equals the box count; otherwise they cannot be
        // matched to pages and every box keeps its default checked state.
        if (checked != null && checked.length == m_checkBoxes.size()) {
            for (int i = 0; i < checked.length; i++) {
                m_checkBoxes.get(i).setChecked(checked[i]);
            }
        }
    }

    /**
     * The dialogs of the screen, or null for other ids.
     */
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case DOWNLOAD_PROGRESS_DIALOG:
                // Kept so setDownloadProgress can update the message of the dialog already shown.
                m_progressDialog = new ProgressDialog(m_activity);
                m_progressDialog.setIndeterminate(true);
                m_progressDialog.setCancelable(false);
                m_progressDialog.setMessage(L.getString(R.string.DOWNLOADING_WATCHLISTS, m_downloaded));
                return m_progressDialog;
            case NOT_FOUND_DIALOG:
                return BaseUIUtil.createDialogBuilder(m_activity)
                        .setMessage(R.string.NO_WATCHLISTS_FOUND)
                        .setPositiveButton(R.string.OK, null)
                        .create();
            default:
                return null;
        }
    }

    /**
     * Box i belongs to page i, so the result keeps the order of the stored watchlists.
     */
    private Vector<QuotePagePersistentItem> checkedPages() {
        final Vector<QuotePagePersistentItem> checked = new Vector<>();
        for (int i = 0; i < m_checkBoxes.size(); i++) {
            if (m_checkBoxes.get(i).isChecked()) {
                checked.add(m_pages.get(i));
            }
        }
        return checked;
    }

    @Override
    public void checkMergeStartButtonEnabled() {
        // Null until onCreateGuarded runs. Enabled only for 1 to MAX_WATCHLISTS checked
        // watchlists.
        if (m_startButton != null) {
            m_startButton.setEnabled(!checkedPages().isEmpty() && !numWatchlistsExceeded());
        }
    }

    @Override
    public boolean numWatchlistsExceeded() {
        return checkedPages().size() > MAX_WATCHLISTS;
    }

    @Override
    public void setDownloadProgress(int num) {
        // Stored first so that, when the dialog does not exist yet, onCreateDialog builds it with
        // this count.
        m_downloaded = num;
        if (m_progressDialog != null) {
            m_progressDialog.setMessage(L.getString(R.string.DOWNLOADING_WATCHLISTS, num));
        }
        // The first call creates and shows the dialog; later calls only change its message while
        // it is showing.
        if (m_progressDialog == null || !m_progressDialog.isShowing()) {
            m_activity.showDialog(DOWNLOAD_PROGRESS_DIALOG);
        }
    }

    @Override
    public void dismissDownloadProgressDialog(boolean close) {
        if (m_progressDialog != null && m_progressDialog.isShowing()) {
            m_progressDialog.dismiss();
        }
        if (close) {
            m_activity.finish();
        }
    }

    @Override
    public void showNotFoundInfo() {
        m_activity.showDialog(NOT_FOUND_DIALOG);
    }

    @Override
    public void handleRebuildWatchlists(Vector<QuotePagePersistentItem> watchlists, boolean startUserCreation) {
        final UserPersistentStorage storage = UserPersistentStorage.instance();
        // With no storage instance nothing is saved, but the view is still refreshed.
        if (storage != null) {
            storage.quotePages(watchlists);
        }
        refreshWatchlistView();
        if (startUserCreation) {
            m_activity.finish();
        }
    }
}
