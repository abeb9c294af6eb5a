/*
 * Bottom-sheet dialog that lists second-factor devices taken from a Bundle and reports the user's
 * choice through a callback. The token list is copied, and AuthToken.NONE is appended when the
 * client allows read-only login; AuthTokensAdapter shows NONE as a localized read-only entry with
 * a lock icon and every other token by its display name. Tapping NONE calls onReadOnlyLogin,
 * tapping any other row calls authTokenSelected, and both then dismiss the dialog. Cancelling
 * calls onCancel. All of the dialog is built in the constructor, so the callback must already
 * return a usable context.
 */
package cylerel.shared.activity.login;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.connection.util.BaseUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ib.auth.AuthToken;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.ui.TwsBottomSheetDialog;
import cylerel.shared.util.BaseUIUtil;

import java.util.ArrayList;
import java.util.List;

import utils.S;

public class SelectAuthDialog extends TwsBottomSheetDialog {

    public interface ISelectAuthDialogCallback {
        /**
         * Read once, in the constructor, as the dialog's context.
         */
        Context context();
        void authTokenSelected(AuthToken authToken);
        void onReadOnlyLogin();
        void onCancel();
    }

    final public ISelectAuthDialogCallback m_callBack;
    final public AuthTokensAdapter m_adapter;


    public SelectAuthDialog(ISelectAuthDialogCallback callBack, Bundle data) {
        super(callBack.context());

        m_callBack = callBack;

        LayoutInflater inflater = getLayoutInflater();

        // The view is inflated without a parent. It gets its layout parameters when setContentView
        // attaches it.
        View content = inflater.inflate(R.layout.auth_2nd_factor_popup_content, null);
        TextView title = (TextView)content.findViewById(R.id.title);
        title.setText(R.string.TWO_FACTOR_AUTHENTICATION);

        TextView subtitle = (TextView)content.findViewById(R.id.subtitle);
        subtitle.setText(R.string.SELECT_SECOND_FACTOR_DEVICE_OR_SKIP);

        // This key must match the one SelectAuthFragment.createBundle writes. If no list is
        // stored, copying it on the next line fails with a NullPointerException.
        List<AuthToken> authTokens = (List<AuthToken>)data.getSerializable("cylerel.auth.second_factor.list");
        S.log("SelectAuthDialog openeing with:" + authTokens);
        // Working on a copy means appending NONE leaves the list stored in the Bundle unchanged.
        List<AuthToken> tokens = new ArrayList<>(authTokens);

        if(SharedFactory.getClient().allowB2FRO())
            tokens.add(AuthToken.NONE);

        m_adapter = new AuthTokensAdapter(inflater, tokens);

        ListView selectList = (ListView) content.findViewById(R.id.select_2nd_auth_list);
        selectList.setAdapter(m_adapter);
        selectList.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            AuthToken token = (AuthToken)m_adapter.getItem(position);
            // The NONE entry is detected by value rather than by position, so it does not have to
            // be the last row.
            if(BaseUtils.equals(token, AuthToken.NONE)) {
                m_callBack.onReadOnlyLogin();
                dismiss();
            } else {
                m_callBack.authTokenSelected(token);
                dismiss();
            }
        });

        //this disables the list divider lines
        selectList.setDivider(null);

        setOnCancelListener((DialogInterface dialog) -> m_callBack.onCancel());

        setContentView(content);

        // This must run after setContentView, which is what gives content its parents. The
        // grandparent must carry a BottomSheetBehavior or from() throws.
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) content.getParent().getParent());

        // Setting the peek height to the screen's longest side lets the sheet open at full content
        // height instead of partly peeking.
        mBehavior.setPeekHeight(BaseUIUtil.screenLongestSide(content.getContext()));
    }
    

    public static class AuthTokensAdapter extends BaseAdapter {

        public final LayoutInflater m_fromInflater;
        public final List<AuthToken> m_tokens;

        @Override
        public int getCount() {
            return m_tokens.size();
        }

        @Override
        public AuthToken getItem(int i) {
            return m_tokens.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id because tokens have no id of their own.
            return i;
        }

        public AuthTokensAdapter(LayoutInflater inflater, List<AuthToken> tokens) {
            m_tokens = tokens;
            m_fromInflater = inflater;
        }


        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View out = convertView;
            // A recycled row is reused as it is. The text and icon are set again on every call, so
            // a recycled row never shows the previous token.
            if (convertView == null) {
                out = m_fromInflater.inflate(R.layout.auth_2d_factor_popup_list_item, viewGroup, false);
            }
            TextView tokenNameField = (TextView)out.findViewById(R.id.secondFactorTokenName);
            ImageView tokenIconField = (ImageView)out.findViewById(R.id.secondFactorTokenIcon);

            AuthToken element = getItem(i);
            final boolean isNONEToken = BaseUtils.equals(element, AuthToken.NONE);
            tokenNameField.setText(isNONEToken ? L.getString(R.string.ENTER_READ_ONLY): element.displayName());
            tokenIconField.setImageResource( isNONEToken ? R.drawable.lock_ssl_01 : R.drawable.auth_token );
            return out;
        }
    }
}
