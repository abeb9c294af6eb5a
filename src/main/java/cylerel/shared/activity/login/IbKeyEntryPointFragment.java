/*
 * Shows up to four entry-point buttons whose visibility comes from a bit mask, and forwards each
 * button's clicks to one listener. The three button setters can be called before or after the view
 * exists. Each stores its value in a field. onCreateView and onViewCreated apply the stored values
 * once the layout is inflated, and setters called later update the views directly. Icons are
 * attached as start-side compound drawables of one shared size. A white-labeled build takes the
 * key icon from a theme attribute and removes the icon tint.
 */
package cylerel.shared.activity.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import control.Control;

import cylerel.shared.R;
import cylerel.shared.i18n.L;

public class IbKeyEntryPointFragment extends Fragment {

    /**
     * Each constant is a distinct bit (1, 2, 4, 8), so callers combine them with | into one mask;
     * for example, REGISTER | BANKING is 5.
     */
    public static final int REGISTER = 1;
    public static final int AUTHENTICATE = REGISTER << 1;
    public static final int BANKING = REGISTER << 2;
    public static final int REGISTER_BADGE = REGISTER << 3;

    public interface OnIbKeyEntryPointFragmentListener {
        void onRegisterClicked();
        void onAuthenticateClicked();
        void onBankingClicked();
        void onRegisterBadgeClicked();
    }

    private Button m_authenticateBtn;
    private Button m_bankingBtn;
    private View m_registerContainer;
    private Button m_registerBadgeBtn;
    private OnIbKeyEntryPointFragmentListener m_listener;
    /**
     * -1 has every bit set, so until setButtonFlags is called all four buttons are visible.
     */
    private int m_buttonFlags = -1;
    /**
     * A string resource id; 0 means the text from the layout is kept.
     */
    private int m_registerBadgeText = 0;

    private int m_bankingText = 0;
    private int m_bankingIcon = 0;

    /**
     * Before the view is created the mask is only stored, and onViewCreated applies it; a null
     * m_registerContainer marks that case.
     */
    public void setButtonFlags(final int flags) {
        m_buttonFlags = flags;
        if (m_registerContainer != null) {
            updateButtons();
        }
    }

    public void setRegisterBadge(int registerBadgeText) {
        m_registerBadgeText = registerBadgeText;
        final TextView badgeButton = m_registerBadgeBtn;
        if ( badgeButton != null ) {
            badgeButton.setText(registerBadgeText);
        }
    }

    public void setBankingButton(int bankingText, int bankingIcon) {
        //only update if different from the values set earlier
        TextView bankingButton = m_bankingBtn;
        if ( bankingButton != null ) {
            if ( m_bankingText != bankingText ) {
                bankingButton.setText(bankingText);
            }
            if ( m_bankingIcon != bankingIcon ) {
                setupCompoundDrawableIfNeeded(m_bankingBtn, bankingIcon);
            }
        }
        // Stored even when the button doesn't exist yet, so onCreateView can apply non-zero values
        // after inflation; the next call also compares against these.
        m_bankingText = bankingText;
        m_bankingIcon = bankingIcon;
    }

    /**
     * Returns the default key drawable, or in a white-labeled build the drawable the current theme
     * gives the ibKeyIcon attribute; requireContext means the fragment must be attached.
     */
    private int getIbKeyIcon() {
        int icon = R.drawable.ic_ibkey_binarycolor;
        if ( Control.whiteLabeled() ) {
            TypedValue typedvalueattr = new TypedValue();
            requireContext().getTheme().resolveAttribute(R.attr.ibKeyIcon, typedvalueattr, true);
            icon = typedvalueattr.resourceId;
        }
        return icon;
    }

    private void updateButton(View button, int flag) {
        // A view shows when its bit is in the mask: with mask 5, BANKING gives 5 & 4 = 4 and
        // shows, while AUTHENTICATE gives 5 & 2 = 0 and becomes GONE, taking no layout space.
        boolean show = (m_buttonFlags & flag) > 0;
        button.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateButtons() {
         // Register visibility is set on the container, not on the button inside it.
         updateButton(m_registerContainer, REGISTER);
         updateButton(m_authenticateBtn, AUTHENTICATE);
         updateButton(m_bankingBtn, BANKING);
         updateButton(m_registerBadgeBtn, REGISTER_BADGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ibkey_entrypoint_fragment, container, false);

        m_registerContainer = v.findViewById( R.id.registerContainer );
        Button registerBtn = m_registerContainer.findViewById(R.id.registerButton);
        setupCompoundDrawableIfNeeded(registerBtn, getIbKeyIcon());
        // Each click listener checks m_listener, so clicks made before a listener is set are
        // ignored.
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_listener != null) {
                    m_listener.onRegisterClicked();
                }
            }
        });

        m_registerBadgeBtn = v.findViewById( R.id.registerBadgeButton );
        if ( m_registerBadgeText != 0 ) {
            m_registerBadgeBtn.setText( m_registerBadgeText );
        }
        m_registerBadgeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_listener != null) {
                    m_listener.onRegisterBadgeClicked();
                }
            }
        });

        m_authenticateBtn = v.findViewById(R.id.authenticateButton);
        m_authenticateBtn.setText(L.getWhiteLabeledString(R.string.IBKEY_ENTRYPOINT_AUTHENTICATE, "${keyApp}"));
        setupCompoundDrawableIfNeeded(m_authenticateBtn, getIbKeyIcon());
        m_authenticateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_listener != null) {
                    m_listener.onAuthenticateClicked();
                }
            }
        });

        m_bankingBtn = v.findViewById(R.id.debitCardButton);
        if ( m_bankingText != 0 ) {
            m_bankingBtn.setText(m_bankingText);
        }
        if ( m_bankingIcon != 0 ) {
            setupCompoundDrawableIfNeeded(m_bankingBtn, m_bankingIcon);
        }
        m_bankingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_listener != null) {
                    m_listener.onBankingClicked();
                }
            }
        });

        if ( Control.whiteLabeled() ) {
            //remove compound drawable tint for white labeled app
            registerBtn.setCompoundDrawableTintList(null);
            m_authenticateBtn.setCompoundDrawableTintList(null);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated( view, savedInstanceState );
        // Runs after onCreateView has assigned all four view fields, which updateButtons
        // dereferences.
        updateButtons();
    }

    private static void setupCompoundDrawableIfNeeded(TextView tv, int drawableResId) {
        setupCompoundDrawable(tv, drawableResId);
    }

    public static void setupCompoundDrawable(TextView tv, int drawableResId) {
        Drawable icon;
        Context ctx = tv.getContext();
        icon = ContextCompat.getDrawable(ctx, drawableResId);
        // Bounds are set by hand because setCompoundDrawablesRelative draws the icon at its
        // current bounds; a square of this size keeps every button icon equal, placed left in
        // left-to-right layouts and right in right-to-left ones.
        int size = ctx.getResources().getDimensionPixelSize(R.dimen.design_navigation_icon_size);
        icon.setBounds(0, 0, size, size);
        tv.setCompoundDrawablesRelative(icon, null, null, null);
    }

    /**
     * Returns -1 if setButtonFlags was never called.
     */
    public int getButtonFlags() {
        return m_buttonFlags;
    }

    public void setOnIbKeyEntryPointFragmentListener(OnIbKeyEntryPointFragmentListener listener) {
        m_listener = listener;
    }
}
