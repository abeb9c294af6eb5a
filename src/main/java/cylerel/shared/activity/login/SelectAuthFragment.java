/*
 * Non-cancelable bottom-sheet fragment that lists second-factor tokens in a RecyclerView and
 * reports the tapped token to a listener. createBundle stores the list under the key that
 * onCreateViewGuarded reads, so the fragment's arguments should come from it. The listener
 * receives onAuthTokenSelected on each tap and onDismissed when the fragment is dismissed; both
 * calls are skipped while no listener is set. A tap does not dismiss the fragment by itself.
 */
package cylerel.shared.activity.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ib.auth.AuthToken;

import cylerel.shared.R;
import cylerel.shared.ui.SelectableAdapter;
import cylerel.shared.ui.TwsBottomSheetDialogFragment;

import java.util.ArrayList;

public class SelectAuthFragment extends TwsBottomSheetDialogFragment
{

    public static Bundle createBundle(ArrayList<AuthToken> tokens) {
        Bundle out = new Bundle();
        out.putSerializable("cylerel.auth.second_factor.list", tokens);

        return out;
    }

    private SecondFactorAdapter m_secondFactorAdapter;
    private OnSelectAuthFragmentListener m_listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and taps outside cannot dismiss the sheet, so it closes only when code
        // dismisses it.
        setCancelable(false);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View out = inflater.inflate(R.layout.select_auth_dialog, container, false);

        final RecyclerView recyclerView = (RecyclerView) out.findViewById(R.id.secondFactorRecyclerView);

        // A null list is accepted here, because SecondFactorAdapter replaces it with an empty one.
        final ArrayList authTokens = (ArrayList)getArguments().getSerializable("cylerel.auth.second_factor.list");
        recyclerView.setAdapter(m_secondFactorAdapter = new SecondFactorAdapter(authTokens, getContext()));
        m_secondFactorAdapter.setOnItemClickListener(new SelectableAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SelectableAdapter selectableAdapter, Object data, View view) {
                final AuthToken authToken = (AuthToken)data;
                // The listener is read at tap time, so a listener set after the view is created
                // still receives taps.
                if (m_listener != null) {
                    m_listener.onAuthTokenSelected(SelectAuthFragment.this, authToken);
                }
            }
        });

        return out;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base dismissal runs first, then the listener is told.
        super.onDismiss(dialog);

        if (m_listener != null) {
            m_listener.onDismissed();
        }
    }

    public void setOnIbKeySelectAuthFragmentListener(OnSelectAuthFragmentListener listener) {
        m_listener = listener;
    }


    public interface OnSelectAuthFragmentListener
    {
        void onAuthTokenSelected(SelectAuthFragment fragment, AuthToken authToken);
        void onDismissed();
    }

}
