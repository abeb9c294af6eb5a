package cylerel.shared.ui.component;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view for private values (account ids, balances): while its screen is in privacy mode it
 * shows a mask instead of the text it is given.
 */
public class PrivacyModeTextView extends AppCompatTextView {
    public static final String MASK = "****";

    private PrivacyDisplayMode m_privacyDisplayMode = PrivacyDisplayMode.NORMAL;

    public PrivacyModeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(!TextUtils.isEmpty(text) && privacyMode(getContext())
                ? (m_privacyDisplayMode == PrivacyDisplayMode.HIDE ? "" : MASK) : text, type);
    }

    /**
     * Whether the screen of the context (an IPrivacyModeHolder) is in privacy mode.
     */
    public static boolean privacyMode(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof IPrivacyModeHolder)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof IPrivacyModeHolder && ((IPrivacyModeHolder) context).privacyMode();
    }

    /** How the text shows in privacy mode. */
    public void initPrivacyDisplayMode(PrivacyDisplayMode mode) {
        m_privacyDisplayMode = mode;
    }

    /**
     * Shows the account id in the view, masked while the view's screen is in privacy mode.
     */
    public static void adjustPrivacyModeForAccount(PrivacyModeTextView view, String account) {
        view.setText(account);
    }

    /** As for the account's id. */
    public static void adjustPrivacyModeForAccount(PrivacyModeTextView view, account.Account account) {
        adjustPrivacyModeForAccount(view, account != null ? account.displayName() : null);
    }
}
