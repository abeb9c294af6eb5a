package cylerel.activity.booktrader;

import account.Account;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import control.Control;
import control.Side;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.orders.OrderDataParcelable;
import cylerel.shared.activity.orders.OrderSubscriptionLogic;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.orders.preview.OrderPreviewBottomSheetDialogFragment;
import cylerel.shared.orders.preview.OrderPreviewHeaderParams;

import orders.AbstractOrderData;
import orders.OrderRulesDataParcelable;
import orders.OrderRulesResponse;

/**
 * The BookTrader order entry screen, named by the class provider: the order that a tap on the
 * ladder asks for (its side, a limit at the row's price "cylerel.activity.booktrader.basePrice",
 * the rules' default size and time in force, the default account) in the order preview sheet,
 * whose Submit places it. The screen goes with its sheet.
 */
public class BookTraderOrderEntryActivity extends BaseActivity<BaseSubscription> {

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(new FrameLayout(this));
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewDestroyed(@NonNull FragmentManager manager, @NonNull Fragment fragment) {
                if (fragment instanceof OrderPreviewBottomSheetDialogFragment && !isChangingConfigurations()) {
                    finish();
                }
            }
        }, false);
        if (savedInstanceState != null) {
            return;
        }
        showOrder(new Bundle(getIntent().getExtras()));
    }

    /** The new order of the tap: a limit at the row's price, in the preview sheet. */
    protected void showOrder(Bundle args) {
        final OrderRulesResponse rules = OrderRulesResponse.parseMessage((OrderRulesDataParcelable) args.getParcelable("cylerel.act.order.orderRules"));
        final char side = args.getChar("cylerel.act.contractdetails.orderSide");
        final Account account = OrderSubscriptionLogic.getOrderDefaultAccount(OrderSubscriptionLogic.generateAccountsList(rules),
                Control.instance().account(), null, false, false, null);
        final AbstractOrderData order = new AbstractOrderData.OrderRulesData(rules, null, side, false, account, null);
        final ContractSelectedParcelable contract = args.getParcelable("cylerel.contractdetails.data");
        args.putString("cylerel.activity.symbol", contract != null ? contract.contractInfo().symbol() : null);
        showPreview(args, OrderDataParcelable.create(order, side, order.getQuantity().doubleValue(), "LMT",
                Double.valueOf(args.getString("cylerel.activity.booktrader.basePrice")), null, order.getTif(), null));
    }

    /** Shows the order preview sheet of the order, on the screen's extras. */
    protected void showPreview(Bundle args, OrderDataParcelable order) {
        args.putParcelable("cylerel.act.order.orderData", order);
        args.putParcelable("cylerel.activity.impact.preview.order_preview_header_params",
                new OrderPreviewHeaderParams(Side.get(args.getChar("cylerel.act.contractdetails.orderSide"))));
        OrderPreviewBottomSheetDialogFragment.newOrderPreviewInstance(args).show(getSupportFragmentManager());
    }
}
