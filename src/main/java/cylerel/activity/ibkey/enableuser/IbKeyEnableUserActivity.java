package cylerel.activity.ibkey.enableuser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ib.ibkey.model.challenge.IbKeyChallengeModel;

import cylerel.activity.base.BaseActivity;
import cylerel.app.R;
import cylerel.ibkey.model.TwsIbKeyMainModel;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.i18n.L;
import cylerel.shared.persistent.Config;

/**
 * The IB Key screen that enables a user on this device: the user's name and password, which the
 * IB Key server checks, and the PIN the user chooses. Once enabled, IB Key is active on the device
 * (its secret and activation kept by the IB Key module) and the account menu offers the IB Key
 * entries; the screen closes with RESULT_OK.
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

    private void enable(String userName, String password, String pin) {
        new IbKeyChallengeModel(TwsIbKeyMainModel.instance(), IbKeyChallengeModel.TYPE).serverAction("IbKeyEnableUser", pin,
                ibKey -> {
                    ibKey.enableUser(userName, password, pin);
                    return null;
                }, (response, result) -> {
                    if (isFinishing()) {
                        return;
                    }
                    if (result.isError()) {
                        new AlertDialog.Builder(this).setTitle(result.error().title()).setMessage(result.error().description())
                                .setPositiveButton(L.getString(R.string.OK), null).show();
                        return;
                    }
                    Config.INSTANCE.setIbKeyInNavMenu(true);
                    setResult(Activity.RESULT_OK);
                    finish();
                });
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }
}
