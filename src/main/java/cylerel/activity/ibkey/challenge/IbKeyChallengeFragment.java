/*
 * Shows the PIN or challenge-response screen. The arguments written by createBundle pick a mode
 * and which optional buttons appear, and button taps go to an OnIbKeyChallengeFragmentListener. A
 * passcode pushed in through setPasscode is shown for one minute. Visibility is tracked by
 * m_timeStamp, an elapsedRealtime reading kept across recreation by onSaveInstanceGuarded, so
 * onCreateViewGuarded can work out the time left and restart a PasscodeCountDownTimer that hides
 * the passcode when it ends. clearPasscode sets the stamp to -VISIBILITY_TIME, which always yields
 * no time left. The setters null-check the view fields because onDestroyViewGuarded clears them
 * while the fragment object lives on.
 */
package cylerel.activity.ibkey.challenge;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.connection.util.BaseUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.ib.ibkey.IValidationResult;

import cylerel.activity.ibkey.IbKeyBaseFragment;
import cylerel.app.R;
import cylerel.shared.i18n.L;
import cylerel.shared.util.BaseUIUtil;

import utils.S;

public class IbKeyChallengeFragment extends IbKeyBaseFragment {
    /**
     * Passcode display window in milliseconds (60,000); its negation also serves as the timestamp
     * meaning no passcode is showing.
     */
    private static final long VISIBILITY_TIME = 60 * 1000;
    private static final String PASSCODE = "passcode";
    private static final String TIMESTAMP = "timeStamp";
    private static final String CHALLENGE_MODE = "challengeMode";
    private static final String CHANGE_DEVICE = "changeDevice";
    private static final String READ_ONLY = "readOnly";
    private CountDownTimer m_timer;
    private View m_responseStringHolder;
    private TextView m_passcodeTV;
    private TextInputLayout m_challengeIL;
    private TextView m_addEnableUser;
    private Button m_passcodeBtn;
    private View m_enableUserBtn;
    /**
     * Set by the owner through setOnIbKeyChallengeFragmentListener and not part of the saved
     * state, so a recreated fragment has none until it is set again; every click handler ignores
     * taps while it is null.
     */
    private OnIbKeyChallengeFragmentListener m_listener;
    /**
     * Kept so firstUser can be called before the view exists; onCreateViewGuarded applies it to
     * the caption.
     */
    private boolean m_firstUser;
    /**
     * Passcode as displayed, with a space after the fourth character; null when none is set.
     */
    private CharSequence m_passcode;
    /**
     * elapsedRealtime when the passcode was set, 0 before any value, or -VISIBILITY_TIME once
     * cleared.
     */
    private long m_timeStamp;
    private View m_changePinBtn;
    
    /**
     * Leaves out the flag keys, so onCreateViewGuarded reads both as false and hides the
     * change-device and read-only buttons.
     */
    public static Bundle createBundle(IbKeyChallengeMode m) {
        Bundle b = new Bundle();
        // The mode travels as its ordinal and getChallengeMode indexes values() with it, so both
        // sides depend on the same constant order.
        b.putInt(CHALLENGE_MODE, m.ordinal());
        return b;
    }

    public static Bundle createBundle(IbKeyChallengeMode m, boolean changeDeviceBtn, boolean readOnlyBtn) {
        Bundle b = new Bundle();
        b.putInt(CHALLENGE_MODE, m.ordinal());
        b.putBoolean(CHANGE_DEVICE, changeDeviceBtn);
        b.putBoolean(READ_ONLY, readOnlyBtn);
        return b;
    }
    
    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ibkey_challenge_fragment, container, false);

        view.findViewById(R.id.namePlate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped unless a listener is set and the fragment is resumed; the other
                // buttons follow the same rule.
                if (m_listener != null && isResumed()) {
                    m_listener.onNamePlateClicked();
                }
            }
        });

        m_responseStringHolder = view.findViewById(R.id.response_string_holder);
        m_passcodeTV = (TextView) m_responseStringHolder.findViewById(R.id.passcodeTextView);
        // Selectable text makes the TextView keep a Spannable buffer, which the Spannable casts
        // further down rely on.
        m_passcodeTV.setTextIsSelectable(true);
        initPasscodeCopyButton();
        m_challengeIL = (TextInputLayout)view.findViewById(R.id.challengeInputLayout);
        m_addEnableUser = (TextView) view.findViewById(R.id.addEnableUser);
        // this will set the correct caption on the m_addEnableUser depending if there is existing User Logged in.
        firstUser(m_firstUser);

        m_passcodeBtn = (Button)view.findViewById(R.id.generatePasscodeLoginButton);
        m_passcodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseUIUtil.hideSoftKeyboard(v);
                doGenerate();
            }
        });

        m_enableUserBtn = view.findViewById(R.id.enableUserButton);
        m_enableUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_listener != null && isResumed()) {
                    m_listener.onEnableUserClicked();
                }
            }
        });

        m_changePinBtn = view.findViewById(R.id.changePinButton);
        m_changePinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_listener != null && isResumed()) {
                    m_listener.onChangePinClicked();
                }
            }
        });
        
        View changeDeviceBtn = view.findViewById(R.id.changeDeviceButton);
        // getArguments must be non-null here, so the fragment needs a bundle from createBundle; a
        // missing flag counts as false.
        if (getArguments().getBoolean(CHANGE_DEVICE, false)) {
            changeDeviceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_listener != null && isResumed()) {
                        m_listener.onChangeDeviceClicked();
                    }
                }
            });
        } else {
            changeDeviceBtn.setVisibility(View.GONE);
        }

        View readOnlyBtn = view.findViewById(R.id.readOnlyButton);
        if (getArguments().getBoolean(READ_ONLY, false)) {
            readOnlyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_listener != null && isResumed()) {
                        m_listener.onEnterReadOnlyClicked();
                    }
                }
            });
        } else {
            readOnlyBtn.setVisibility(View.GONE);
        }
        
        // Must run after every view field above is assigned, since applyMode toggles them all.
        applyMode(getChallengeMode());
        // Passcode and stamp come back from the saved bundle unless the live stamp is the cleared
        // marker; a fresh fragment with no saved state moves from 0 to the cleared marker so the
        // check below hides the holder.
        if (m_timeStamp != -VISIBILITY_TIME && savedInstanceState != null) {
            m_passcode = savedInstanceState.getCharSequence(PASSCODE);
            m_timeStamp = savedInstanceState.getLong(TIMESTAMP);
        } else if (m_timeStamp == 0) {
            m_timeStamp = -VISIBILITY_TIME;
        }
        m_passcodeTV.setText(m_passcode);
        Selection.selectAll((Spannable) m_passcodeTV.getText()); // select all text
        
        // Time left to show. Example: stamp 100,000 and now 130,000 give 100,000 + 60,000 -
        // 130,000 = 30,000 ms, so the holder shows and the timer runs 30 s; with the cleared
        // marker the result is minus the current uptime, never positive.
        long timeDiff = m_timeStamp + VISIBILITY_TIME - SystemClock.elapsedRealtime();
        if (timeDiff > 0) {
            m_responseStringHolder.setVisibility(View.VISIBLE);
            startTimer(timeDiff);
        } else {
            m_responseStringHolder.setVisibility(View.GONE);
        }

        return view;
    }

    private void initPasscodeCopyButton() {
        final View copyBtn = m_responseStringHolder.findViewById(R.id.passcodeCopyImageView);
        // Each layout pass recomputes the copy icon's hit rectangle and grows it on every side by
        // ibKey_touch_extension; the negated dimension makes inset expand instead of shrink.
        // Example: (10,10)-(34,34) with an 8 px extension becomes (2,2)-(42,42). An empty
        // rectangle removes the delegate from the parent.
        copyBtn.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect rect = new Rect();
                v.getHitRect(rect);
                View parent = (View)v.getParent();
                if (!rect.isEmpty()) {
                    int outset = v.getResources().getDimensionPixelSize(R.dimen.ibKey_touch_extension) * -1;
                    rect.inset(outset, outset);
                    // using delegate allows enlarging button hit area...
                    parent.setTouchDelegate(new TouchDelegate(rect, v));
                } else {
                    parent.setTouchDelegate(null);
                }
            }
        });

        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove " " in the string before copying it to the clipboard
                String response = m_passcodeTV.getText().toString().replace(" ", "");
                String responseLabel = v.getResources().getString(R.string.RESPONSE_STRING);
                // The clipboard gets the passcode without the display space added by setPasscode,
                // so "1234 5678" is copied as "12345678".
                BaseUIUtil.copyToClipboard(v.getContext(), BaseUtils.notNull(response), responseLabel);
                Toast.makeText(v.getContext(), R.string.IBKEY_CHALLENGE_RESPONSE_COPIED, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onViewStateRestoredGuarded(Bundle savedInstanceState) {
        // Runs once the view state has been restored, so the challenge field's restored text is in
        // place before the base class's listener is attached.
        addClearingTextChangedListener(m_challengeIL);
    }

    private IbKeyChallengeMode getChallengeMode() {
        // A bundle without the key yields 0, the first constant; an index outside values() throws
        // ArrayIndexOutOfBoundsException.
        int modeIx = getArguments().getInt(CHALLENGE_MODE); 
        return IbKeyChallengeMode.values()[modeIx];
    }
    
    private void applyMode(IbKeyChallengeMode mode) {
        // The three PIN-only modes hide the response, the challenge field and the user and PIN
        // buttons, and turn the main button into a login button.
        if (mode == IbKeyChallengeMode.PIN || mode == IbKeyChallengeMode.PIN_SEAMLESS || mode == IbKeyChallengeMode.CONTACT_US_PIN) {
            m_responseStringHolder.setVisibility(View.GONE);
            m_challengeIL.setVisibility(View.GONE);
            m_addEnableUser.setVisibility(View.GONE);
            m_enableUserBtn.setVisibility(View.GONE);
            m_changePinBtn.setVisibility(View.GONE);
            m_passcodeBtn.setText(L.getString(R.string.LOG_IN));
        } else if (mode == IbKeyChallengeMode.PIN_AND_CHALLENGE) {
            m_responseStringHolder.setVisibility(View.GONE);
            m_challengeIL.setVisibility(View.VISIBLE);
            m_addEnableUser.setVisibility(View.VISIBLE);
            m_enableUserBtn.setVisibility(View.VISIBLE);
            m_changePinBtn.setVisibility(View.VISIBLE);
            m_passcodeBtn.setText(L.getString(R.string.IBKEY_GENERATE_RESPONSE_));
            BaseUIUtil.setEditorAction(getContext(), m_challengeIL.getEditText(), new Runnable() {
                @Override
                public void run() {
                    doGenerate();
                }
            });
        } else {
            // Every current constant is handled by the branches above; this only logs any other.
            S.err("Unexpected Challenge Mode is applied to Challenge Fragment: " + mode.name() + ". It should be impossible.");
        }
    }

    private void doGenerate() {
        // Forwards only with a listener, a resumed fragment and non-null editor text; in PIN modes
        // whatever text the hidden field holds is still passed.
        if (m_listener != null) {
            Editable text = null;
            EditText editor = m_challengeIL.getEditText();
            if (editor != null) {
                 text = editor.getText();
            }
            if (isResumed() && text != null) {
                S.log("doGenerate triggered by user event (e.g. enter at keyboard).", true);
                m_listener.onPasscodeOrLoginClicked(text.toString());
            } else {
                S.warning("doGenerate triggered by user event (e.g. enter at keyboard) when fragment is not resumed or user input text is null, so it's ignored.");
            }
        } else {
            S.warning("doGenerate triggered by user event (e.g. enter at keyboard) when Fragment's listener is null, so it's ignored.");
        }
    }

    private void cancelTimer() {
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }

    private void startTimer(long time) {
        // Cancelling first keeps a single timer alive, so a new passcode restarts the full window
        // and an older timer cannot hide it early.
        cancelTimer();
        // The tick interval equals the whole duration, so onFinish, which hides the holder, is the
        // only callback with work to do.
        m_timer = new PasscodeCountDownTimer(time, time);
        m_timer.start();
    }

    @Override
    public void onSaveInstanceGuarded(Bundle outState) {
        super.onSaveInstanceGuarded(outState);
        // The stamp is an elapsedRealtime value that keeps counting while the fragment is away, so
        // the restored view shows only what is left of the minute.
        outState.putCharSequence(PASSCODE, m_passcode);
        outState.putLong(TIMESTAMP, m_timeStamp);
    }
    
    @Override
    public void onDestroyViewGuarded() {
        // Stops the timer before the view references are dropped; the helper methods null-check
        // them, so later calls only update fields.
        cancelTimer();
        m_responseStringHolder = null;
        m_challengeIL = null;
        m_passcodeTV = null;
        m_addEnableUser = null;
        m_enableUserBtn = null;
        m_changePinBtn = null;
        m_passcodeBtn = null;
        super.onDestroyViewGuarded();
    }
    
    private void setPasscodeTV() {
        if (m_passcodeTV != null) {
            m_passcodeTV.setText(m_passcode);
            Selection.selectAll((Spannable) m_passcodeTV.getText()); // select all text
        }
    }

    private void setPasscodeHolderVisibility(int visibility) {
        if (m_responseStringHolder != null) {
            m_responseStringHolder.setVisibility(visibility);
        }
    }

    private void requestPasscodeHolderFocus() {
        if (m_responseStringHolder != null) {
            m_responseStringHolder.clearFocus();
            m_responseStringHolder.requestFocus();
        }
    }

    public void clearPasscode() {
        cancelTimer();
        // The cleared marker makes any later onCreateViewGuarded compute a non-positive time left
        // and keep the holder hidden.
        m_timeStamp = -VISIBILITY_TIME;
        m_passcode = null;
        setPasscodeTV();
        setPasscodeHolderVisibility(View.GONE);
    }
    
    public void setPasscode(CharSequence passcode) {
        m_timeStamp = SystemClock.elapsedRealtime();
        // A space goes after the fourth character only when the code is longer than four:
        // "12345678" becomes "1234 5678", while "1234" stays as is.
        StringBuilder result = new StringBuilder(passcode);
        if (result.length() > 4) {
            result.insert(4, " ");
        }
        m_passcode = result.toString();
        setPasscodeTV();
        setPasscodeHolderVisibility(View.VISIBLE);
        requestPasscodeHolderFocus();
        // Restarts the full window; startTimer cancels any timer already running.
        startTimer(VISIBILITY_TIME);
    }
    
    public void firstUser(boolean firstUser) {
        S.debug("IbKeyChallengeFragment.onResumeGuarded firstUser=" + firstUser);
        m_firstUser = firstUser;
        // Null-checked because this may run before the view exists or after it is destroyed; the
        // caption becomes IBKEY_ENABLE_USER for a first user, ADD_USER otherwise.
        if (m_addEnableUser != null) m_addEnableUser.setText(firstUser ? R.string.IBKEY_ENABLE_USER : R.string.ADD_USER);
    }

    public void challengeValidity(IValidationResult vRes) {
        // The base class sets or clears the challenge field's error state from the validation
        // result.
        setEditTextErrorState(m_challengeIL, vRes);
    }
    
    @Override
    public boolean needOverflowMenu() {
        return true;
    }
    
    /**
     * Inner, not static, so it reaches the fragment's holder through setPasscodeHolderVisibility,
     * which does nothing once the view is gone.
     */
    public class PasscodeCountDownTimer extends CountDownTimer {
        public PasscodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // nothing to update on tick
        }

        @Override
        public void onFinish() {
            setPasscodeHolderVisibility(View.GONE);
        }
    }

    /**
     * Callbacks for the screen's buttons; each fires only while the fragment is resumed and the
     * listener is set.
     */
    public interface OnIbKeyChallengeFragmentListener {
        /* Called with the text the user entered into the challenge field */
        void onPasscodeOrLoginClicked(String challenge);
        void onNamePlateClicked();
        void onEnableUserClicked();
        void onChangePinClicked();
        void onChangeDeviceClicked();
        void onEnterReadOnlyClicked();
    }

    public void setOnIbKeyChallengeFragmentListener(OnIbKeyChallengeFragmentListener listener) {
        m_listener = listener;
    }
}
