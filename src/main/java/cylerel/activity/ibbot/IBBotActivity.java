package cylerel.activity.ibbot;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The IBot screen; link tools start it with the bot intent extras ("cylerel.bot.intent.id",
 * "cylerel.bot.intent.parameters").
 */
public class IBBotActivity extends BaseActivity<BaseSubscription> {
}
