/*
 * Builds the banking screen in code. The debit cards that IbKeyCardModel reports for this device
 * fill a RecyclerView through an anonymous IbKeyCardAdapter over that list. A direct debit button
 * is added below the list when AllowedFeatures allows it. createStartIntent packs optional
 * arguments and the mode name as extras for opening the screen.
 */
package cylerel.activity.ibkey.debitcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.ibkey.model.IbKeyBaseTransactionModel;

import control.AllowedFeatures;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.ibkey.directdebit.IbKeyDdActivity;
import cylerel.app.R;
import cylerel.ibkey.model.IBKeyPlatformAccessor;
import cylerel.ibkey.model.debitcard.CardItem;
import cylerel.ibkey.model.debitcard.IbKeyCardModel;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.i18n.L;

import java.util.List;

/**
 * The IB Key banking screen that the account menu's Banking entry opens as a leaf (LEAF_MODE): the
 * debit cards that IB Key keeps for the device's user (as the IB Key server's report listed them)
 * and, where IB Key direct debits are allowed, the button to the direct debits.
 */
public class IbKeyCardPreAuthActivity extends BaseActivity<BaseSubscription> {

    /**
     * These are the extra keys that createStartIntent writes.
     */
    public static final String ARGUMENTS = "cylerel.activity.ibkey.debitcard.Arguments";
    public static final String MODE = "cylerel.activity.ibkey.debitcard.Mode";

    /**
     * The intent for the screen in the given mode; args may be null.
     */
    public static Intent createStartIntent(Context context, Bundle args, IbKeyCardPreAuthController.IbKeyCardPreAuthMode mode) {
        final Intent intent = new Intent(context, IbKeyCardPreAuthActivity.class);
        if (args != null) {
            intent.putExtra(ARGUMENTS, args);
        }
        // The mode is stored as its enum name, so LEAF_MODE is stored as the string "LEAF_MODE".
        intent.putExtra(MODE, mode.name());
        return intent;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        final IBKeyPlatformAccessor device = new IBKeyPlatformAccessor(this);
        // The card list is fetched once each time the screen is created, and the adapter indexes
        // it directly, so its order is the row order.
        final List<String> cards = IbKeyCardModel.getDebitCards(device);
        // Every row of this list shares this one BitmapFragment for card pictures.
        final BitmapFragment bitmaps = new BitmapFragment();
        final RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new IbKeyCardAdapter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(getLayoutInflater(), parent, this, bitmaps);
            }

            @Override
            public Object getData(int position) {
                // Each call wraps the card string at that position in a new CardItem; position 0
                // gives the first card of the list.
                return new CardItem(cards.get(position));
            }

            @Override
            public int getPosition(Object data) {
                // Finds the position by card string. With the cards ["A", "B", "A"], an item for
                // "A" gives 0, because indexOf returns the first match, and an unknown card gives
                // -1.
                return cards.indexOf(((CardItem) data).card());
            }

            @Override
            public int getItemCount() {
                return cards.size();
            }
        });
        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list);
        // The button appears only when this feature check passes, and it sits below the list.
        if (AllowedFeatures.allowIbKeyDirectDebit(IbKeyBaseTransactionModel.moreLogs(), device)) {
            final Button directDebit = new Button(this);
            directDebit.setText(L.getString(R.string.BANKING_DIRECT_DEBIT_DESCRIPTION));
            // The activity itself is the context of the direct debit intent.
            directDebit.setOnClickListener(v -> startActivity(IbKeyDdActivity.createStartIntent(this, 1, true)));
            root.addView(directDebit);
        }
        // The layout is built entirely in code and uses no layout resource.
        setContentView(root);
    }
}
