package cylerel.shared.web;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule on how a web app page is shown (long disclosure, transparent header ...). A page's rules
 * travel as a list of rule names in RestWebAppDataHolder.displayRules().
 */
public class BaseDisplayRule {
    public static final BaseDisplayRule LONG_DISCLOSURE = new BaseDisplayRule("long_disclosure");
    public static final BaseDisplayRule TRANSPARENT_HEADER = new BaseDisplayRule("transparent_header");

    private final String m_name;

    public BaseDisplayRule(String name) {
        m_name = name;
    }

    public String name() {
        return m_name;
    }

    public static boolean isRulePresent(BaseDisplayRule rule, List displayRules) {
        return displayRules != null && displayRules.contains(rule.name());
    }

    public static boolean transparentHeader(List displayRules) {
        return isRulePresent(TRANSPARENT_HEADER, displayRules);
    }

    /**
     * A new list with the rules given plus this one; the rule is not added twice.
     */
    @SuppressWarnings("unchecked")
    public static List addRuleToExistingSet(List displayRules, BaseDisplayRule rule) {
        List result = displayRules != null ? new ArrayList(displayRules) : new ArrayList();
        if (!result.contains(rule.name())) {
            result.add(rule.name());
        }
        return result;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
