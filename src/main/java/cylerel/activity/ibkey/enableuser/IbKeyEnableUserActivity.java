package cylerel.activity.ibkey.enableuser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import AlvoVik.KeyCallbackError;

import com.ib.ibkey.model.challenge.IbKeyChallengeModel;

import cylerel.activity.base.BaseActivity;
import cylerel.app.R;
import cylerel.ibkey.IbKeyError;
import cylerel.ibkey.model.TwsIbKeyMainModel;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.i18n.L;
import cylerel.shared.persistent.Config;

/**
 * The IB Key screen that enables a user on this device: the user's name and password, which the
 * IB Key server checks, and the PIN the user chooses. Once enabled, IB Key is active on the device
 * (its secret and activation kept by the IB Key module) and the account menu offers the IB Key
 * entries, and the device's id is the one IB Key was activated with; the screen closes with
 * RESULT_OK.
 */
public class IbKeyEnableUserActivity extends BaseActivity<BaseSubscription> {
    private static final String PREFER_GRID = "cylerel.ibkey.enableuser.preferGrid";

    public static void startIbKeyEnableUserActivity(Context context, boolean preferGrid) {
        context.startActivity(new Intent(context, IbKeyEnableUserActivity.class).putExtra(PREFER_GRID, preferGrid));
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(R.layout.ibkey_enable_user);
        findViewById(R.id.enableUserButton).setOnClickListener(v -> enable(text(R.id.edit_username), text(R.id.edit_password), text(R.id.ibkey_pin)));
    }

    /** The IB Key server call that enables the user on this device with the PIN. */
    protected IbKeyChallengeModel.IServerCall enableCall(String userName, String password, String pin) {
        return ibKey -> {
            ibKey.enableUser(userName, password, pin);
            return null;
        };
    }

    /**
     * Shows why IB Key is to be activated again above the form (the IB Key error's text), and
     * hides the name and password, which a screen that enables by other means does not ask.
     */
    protected void showReason(KeyCallbackError reason, boolean askUser) {
        final TextView text = findViewById(R.id.ibkey_enable_reason);
        text.setText(new IbKeyError(reason).description());
        text.setVisibility(View.VISIBLE);
        findViewById(R.id.edit_username).setVisibility(askUser ? View.VISIBLE : View.GONE);
        findViewById(R.id.edit_password).setVisibility(askUser ? View.VISIBLE : View.GONE);
    }

    private void enable(String userName, String password, String pin) {
        new IbKeyChallengeModel(TwsIbKeyMainModel.instance(), IbKeyChallengeModel.TYPE).serverAction("IbKeyEnableUser", pin,
                enableCall(userName, password, pin), (response, result) -> {
                    if (isFinishing()) {
                        return;
                    }
                    if (result.isError()) {
                        new AlertDialog.Builder(this).setTitle(result.error().title()).setMessage(result.error().description())
                                .setPositiveButton(L.getString(R.string.OK), null).show();
                        return;
                    }
                    Config.INSTANCE.setIbKeyInNavMenu(true);
                    // IB Key is now activated on this device: its id is the one kept
                    TwsIbKeyMainModel.keepDeviceUuid(this);
                    setResult(Activity.RESULT_OK);
                    finish();
                });
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }
}
