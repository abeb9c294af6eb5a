package cylerel.activity.ibbot;

import android.os.Bundle;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cylerel.activity.base.BaseActivity;
import cylerel.app.Client;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.util.BaseUIUtil;

import feature.fyi.lib.model.FYINotification;

import fyi.FYIManager;
import fyi.IFYIManagerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The IBot screen; link tools start it with the bot intent extras ("cylerel.bot.intent.id",
 * "cylerel.bot.intent.parameters"). In its FYI mode (bot intent "fyi2") it shows the FYI notice
 * whose id the parameters carry ("itemId"), headline and content, or without one the headlines
 * of the FYI notices, as FYIManager holds them. Outside its FYI mode it shows nothing.
 */
public class IBBotActivity extends BaseActivity<BaseSubscription> {
    private LinearLayout m_list;
    private String m_itemId;

    private final IFYIManagerListener m_fyiListener = notifications -> runOnUiThread(this::showNotifications);

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        final Bundle parameters = getIntent().getBundleExtra("cylerel.bot.intent.parameters");
        m_itemId = parameters != null ? parameters.getString("itemId") : null;
        m_list = new LinearLayout(this);
        m_list.setOrientation(LinearLayout.VERTICAL);
        final ScrollView scroll = new ScrollView(this);
        scroll.addView(m_list);
        setContentView(scroll);
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        if ("fyi2".equals(getIntent().getStringExtra("cylerel.bot.intent.id"))) {
            final FYIManager fyi = Client.instance().fyiManager();
            fyi.addFyiListener(m_fyiListener);
            fyi.getInitialNotificationsIfNeeded();
        }
    }

    @Override
    public void onPauseGuarded() {
        Client.instance().fyiManager().removeFyiListener(m_fyiListener);
        super.onPauseGuarded();
    }

    /** The notice of the item id, or every notice's headline. */
    private void showNotifications() {
        final FYIManager fyi = Client.instance().fyiManager();
        final List<FYINotification> notifications;
        synchronized (fyi.m_lock) {
            notifications = new ArrayList<>(fyi.m_notifications);
        }
        m_list.removeAllViews();
        for (FYINotification notification : notifications) {
            if (m_itemId == null) {
                BaseUIUtil.addTextRow(m_list, notification.headline());
            } else if (m_itemId.equals(notification.id())) {
                BaseUIUtil.addTextRow(m_list, notification.headline());
                BaseUIUtil.addTextRow(m_list, Html.fromHtml(notification.content(), Html.FROM_HTML_MODE_COMPACT));
            }
        }
    }
}
