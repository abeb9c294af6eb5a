package cylerel.shared.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cylerel.shared.R;
import cylerel.shared.ui.TwsBottomSheetDialogFragment;

/**
 * The sheet the login screen shows while the server is down for maintenance: an icon, a divider
 * and the message. Each flavour gives the icon and the divider colour.
 */
public abstract class BaseMaintenanceBottomSheetFragment extends TwsBottomSheetDialogFragment {

    public abstract int dividerBackgroundColor(Context context);

    public abstract int maintenanceIconResourceId();

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.maintenance_bottom_sheet, container, false);
        ((ImageView) root.findViewById(R.id.maintenance_icon)).setImageResource(maintenanceIconResourceId());
        root.findViewById(R.id.maintenance_divider).setBackgroundColor(dividerBackgroundColor(inflater.getContext()));
        return root;
    }
}
