/*
 * Tracks which one-time tooltips a user has already seen, using a string id per constant stored in
 * the user's persistent storage as one semicolon-joined string. shouldBeShown is the entry point:
 * by default it is the negation of isShown, and isShown looks the id up in that string.
 * saveAsShown appends the id once the tooltip has been displayed. Some constants switch tracking
 * off, so they always count as unseen. Others add platform, build and user conditions, and two of
 * them wait for ACCOUNT_MENU_INTRODUCTION.
 */
package cylerel.shared.ui.tooltip;

import control.AllowedFeatures;
import control.Control;

import cylerel.shared.app.BaseClient;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.persistent.Config;
import cylerel.shared.persistent.IUserPersistentStorage;
import cylerel.shared.persistent.UserPersistentStorage;

import utils.SharedNavigationUtilsKt;

public enum TooltipType {
    WATCHLIST_LIBRARY("watchlist_library"),
    /**
     * Like every constant that overrides both methods this way, nothing is ever recorded and
     * isShown is false, so the inherited shouldBeShown returns true on every call.
     */
    PRESET_ERROR_HELP("preset_error_help") {
        @Override
        public boolean isShown() {
            // Disabled: never reported as shown
            return false;
        }

        @Override
        public void saveAsShown() {
        }
    },
    CHART_TRADER("chart_trader"),
    HOT_NEWS("hot_news") {
        @Override
        public boolean isShown() {
            // Disabled: never reported as shown
            return false;
        }

        @Override
        public void saveAsShown() {
        }
    },
    TAPPABLE_COLUMN_INTRO("tappable_column_intro"),
    TAPPABLE_COLUMN_INFO("tappable_column_info") {
        @Override
        public boolean isShown() {
            // Disabled: never reported as shown
            return false;
        }

        @Override
        public void saveAsShown() {
        }
    },
    LOGIN_PAPER_LIVE("login_paper_live") {
        @Override
        public boolean isShown() {
            // Disabled: never reported as shown
            return false;
        }

        @Override
        public void saveAsShown() {
        }
    },
    DUMMY("DUMMY") {
        @Override
        public boolean isShown() {
            // Disabled: never reported as shown
            return false;
        }

        @Override
        public void saveAsShown() {
        }
    },
    HOME_WHAT_IS_NEW("home_what_is_new") {
        @Override
        public boolean shouldBeShown() {
            // Because this calls ACCOUNT_MENU_INTRODUCTION.shouldBeShown, the account menu tooltip
            // takes precedence whenever both would qualify.
            return super.shouldBeShown() && BaseTwsPlatform.UpgradeState.isUpgrade() && !ACCOUNT_MENU_INTRODUCTION.shouldBeShown() && SharedNavigationUtilsKt.allowWhatsNew();
        }
    },
    MARKETS_PAGE("markets_page") {
        @Override
        public boolean shouldBeShown() {
            // Show it when:
            // * It's a new user or an upgrade
            // * Platform is not white-labeled
            // * It's not an IMPACT build
            // * Account menu introduction tooltip should not be shown
            return super.shouldBeShown() &&
                    (BaseTwsPlatform.UpgradeState.isUpgradeOrNewUser() &&
                    !Control.whiteLabeled()) && !AllowedFeatures.impactBuild() &&
                    !ACCOUNT_MENU_INTRODUCTION.shouldBeShown();
        }
    },
    /**
     * HOME_WHAT_IS_NEW and MARKETS_PAGE stay hidden until this returns false, for instance after
     * saveAsShown records it.
     */
    ACCOUNT_MENU_INTRODUCTION("account_menu_introduction") {
        @Override
        public boolean shouldBeShown() {
            // No need to show that in IMPACT build
            return super.shouldBeShown() && BaseTwsPlatform.UpgradeState.isUpgrade() &&
                    !AllowedFeatures.impactBuild() &&
                    BaseClient.instance().isPaidUser() && !Config.INSTANCE.showLegacyMenu();
        }
    },
    PNL_INFO("pnl_info") {
        @Override
        public boolean isShown() {
            // Disabled: never reported as shown
            return false;
        }

        @Override
        public void saveAsShown() {
        }
    },
    PNL_UNAVAILABLE_INFO("pnl_unavailable_info") {
        @Override
        public boolean isShown() {
            // Disabled: never reported as shown
            return false;
        }

        @Override
        public void saveAsShown() {
        }
    }
    ;

    /**
     * Key looked up in and appended to the persisted shownTooltips string.
     */
    private final String m_id;

    TooltipType(String id) {
        m_id = id;
    }

    public boolean isShown() {
        final IUserPersistentStorage instance = UserPersistentStorage.instance();
        // Without a storage instance nothing counts as shown, so shouldBeShown defaults to true.
        if (instance != null) {
            return instance.shownTooltips().contains(m_id);
        }
        return false;
    }

    public void saveAsShown() {
        final IUserPersistentStorage instance = UserPersistentStorage.instance();
        // With no storage nothing is saved, and the tooltip keeps being reported as unseen.
        if (instance == null) return;
        final String shownTooltips = instance.shownTooltips();
        // Ids already present are skipped, so repeated calls do not grow the string; otherwise a
        // stored value "X" becomes "X;chart_trader" for CHART_TRADER.
        if (!shownTooltips.contains(m_id)) {
            instance.shownTooltips(shownTooltips + ";"+m_id);
        }
    }

    /**
     * Constants with extra conditions call this through super.shouldBeShown() and add their checks
     * after it.
     */
    public boolean shouldBeShown() {
        return !isShown();
    }
}
