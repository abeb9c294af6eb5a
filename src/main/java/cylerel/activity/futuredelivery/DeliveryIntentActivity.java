package cylerel.activity.futuredelivery;

import cylerel.activity.melneno.restapiwebapp.WebAppOfTypeActivity;
import cylerel.shared.web.RestWebAppDataHolder;

import melneno.RestWebAppType;

/**
 * The futures physical delivery intent screen: the PHYSICAL_DELIVERY web app for the contract of
 * the extra "cylerel.activity.conidExchange" (its symbol, when given, as the title); without a
 * contract (link tool "physdel") the web app opens on its own.
 */
public class DeliveryIntentActivity extends WebAppOfTypeActivity {

    @Override
    public RestWebAppType webAppType() {
        return RestWebAppType.PHYSICAL_DELIVERY;
    }

    @Override
    public RestWebAppDataHolder initData() {
        return new RestWebAppDataHolder()
                .conidExStr(getIntent().getStringExtra("cylerel.activity.conidExchange"))
                .title(getIntent().getStringExtra("cylerel.activity.symbol"));
    }
}
