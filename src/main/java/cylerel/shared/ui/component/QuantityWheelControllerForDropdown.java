package cylerel.shared.ui.component;

import android.view.View;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.util.BaseUIUtil;

/**
 * The quantity parts of the quantity's wheel dialog: the shares/cash unit selector (shown when
 * asked; a unit is changed on a new order only) and the account's position, which a tap applies
 * as the quantity.
 */
public class QuantityWheelControllerForDropdown {

    /** Told of the user's unit choice and of the position applied as quantity. */
    public interface IUnitSelectorListener {
        void onSharesSelected();

        void onCashSelected();

        void applyPosition(double size);
    }

    private final IUnitSelectorListener m_listener;
    private final View m_units;
    private final TextView m_shares;
    private final TextView m_cash;
    private final TextView m_position;

    public QuantityWheelControllerForDropdown(View dialogView, IUnitSelectorListener listener, String currency, boolean displaySwitch,
                                              boolean cashMode, boolean newOrder) {
        m_listener = listener;
        m_units = dialogView.findViewById(R.id.wheel_units);
        m_shares = dialogView.findViewById(R.id.wheel_unit_shares);
        m_cash = dialogView.findViewById(R.id.wheel_unit_cash);
        m_position = dialogView.findViewById(R.id.wheel_position);
        if (BaseUtils.isNotNull(currency)) {
            m_cash.setText(currency);
        }
        m_shares.setEnabled(newOrder);
        m_cash.setEnabled(newOrder);
        m_shares.setOnClickListener(v -> {
            selectUnit(false);
            m_listener.onSharesSelected();
        });
        m_cash.setOnClickListener(v -> {
            selectUnit(true);
            m_listener.onCashSelected();
        });
        selectUnit(cashMode);
        displaySwitch(displaySwitch);
    }

    public void displaySwitch(boolean display) {
        BaseUIUtil.visibleOrGone(m_units, display);
    }

    /** Shows a position other than zero; a tap applies its size as the quantity. */
    public void updatePosition(String position, boolean isStock) {
        final double size = BaseUIUtil.parsePosition(position);
        BaseUIUtil.visibleOrGone(m_position, size != 0);
        m_position.setText(L.getString(isStock ? R.string.WHEEL_POSITION_SHARES : R.string.WHEEL_POSITION, position));
        m_position.setOnClickListener(v -> m_listener.applyPosition(Math.abs(size)));
    }

    private void selectUnit(boolean cash) {
        m_shares.setSelected(!cash);
        m_cash.setSelected(cash);
    }
}
