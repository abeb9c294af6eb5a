/*
 * Wraps the DialogFragment creation callbacks so that subclass work runs only while the host
 * activity exists and is not finishing. Where the framework has its own version of a callback, the
 * override calls it first. It then checks the host and forwards to the matching guarded hook,
 * whose default does nothing. The logger is built lazily from logPrefix.
 */
package cylerel.shared.activity.launcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.connection.util.ILog;

import utils.NamedLogger;

/**
 * Base of the app's dialog fragments: subclasses work in the "guarded" methods, which are skipped
 * while the host activity is missing or finishing. Log lines start with logPrefix().
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private ILog m_logger;

    /**
     * Names the dialog in the log.
     */
    public abstract String logPrefix();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate always runs; only the subclass part is skipped.
        if (hostAlive()) {
            onCreateGuarded(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no live host no view is made, and the default hook returns null as well.
        return hostAlive() ? onCreateViewGuarded(inflater, container, savedInstanceState) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (hostAlive()) {
            onViewCreatedGuarded(view, savedInstanceState);
        }
    }

    public void onCreateGuarded(Bundle savedInstanceState) {
    }

    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
    }

    private boolean hostAlive() {
        final FragmentActivity activity = getActivity();
        return activity != null && !activity.isFinishing();
    }

    public ILog logger() {
        // The logger is built on first use, so logPrefix must work by then; later calls reuse the
        // same logger.
        if (m_logger == null) {
            m_logger = new NamedLogger(logPrefix());
        }
        return m_logger;
    }
}
