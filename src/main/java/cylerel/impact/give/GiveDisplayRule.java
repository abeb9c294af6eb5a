/*
 * Defines the give-screen display rules and reads a raw list of rule entries to decide header
 * transparency and whether a custom input is shown.
 */
package cylerel.impact.give;

import cylerel.shared.web.BaseDisplayRule;

import java.util.List;

public class GiveDisplayRule extends BaseDisplayRule {
    public static final GiveDisplayRule DETAILS = new GiveDisplayRule("give_details");
    public static final GiveDisplayRule SEARCH = new GiveDisplayRule("give_search");
    public static final GiveDisplayRule DONATE = new GiveDisplayRule("give_donate");

    public GiveDisplayRule(String name) {
        super(name);
    }

    /**
     * The header is transparent only when TRANSPARENT_HEADER is present and none of
     * LONG_DISCLOSURE, DETAILS or DONATE is; for example, a list holding TRANSPARENT_HEADER and
     * DONATE gives false.
     */
    public static boolean transparentHeader(List displayRules) {
        if (BaseDisplayRule.isRulePresent(LONG_DISCLOSURE, displayRules) ||
                BaseDisplayRule.isRulePresent(DETAILS, displayRules)
                || BaseDisplayRule.isRulePresent(DONATE, displayRules)) {
            return false;
        }
        return BaseDisplayRule.isRulePresent(TRANSPARENT_HEADER, displayRules);
    }

    public static boolean displayCustomInput(List displayRules) {
        return BaseDisplayRule.isRulePresent(DONATE, displayRules);
    }
}
