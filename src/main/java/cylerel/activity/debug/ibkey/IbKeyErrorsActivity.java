package cylerel.activity.debug.ibkey;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import AlvoVik.KeyCallbackError;

import com.ib.factory.IbKeyModuleBridge;
import com.ib.ibkey.BaseIbKeyError;

import cylerel.activity.base.BaseActivity;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.i18n.L;
import cylerel.shared.util.BaseUIUtil;

/**
 * Debug screen for the IB Key errors, opened from the debug screen's IB Key alert: one row per
 * error code; a tap shows the error as the IB Key screens do (its title and text).
 */
public class IbKeyErrorsActivity extends BaseActivity<BaseSubscription> {

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        final KeyCallbackError[] codes = KeyCallbackError.values();
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, codes));
        list.setOnItemClickListener((parent, view, position, id) -> {
            BaseIbKeyError error = IbKeyModuleBridge.factoryImpl().createIbKeyError(codes[position]);
            BaseUIUtil.createDialogBuilder(this).setTitle(error.title()).setMessage(error.description())
                    .setPositiveButton(L.getString(R.string.OK), null).show();
        });
        setContentView(list);
    }
}
