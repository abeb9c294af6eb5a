package cylerel.shared.web;

/**
 * Display rules of the financial lens web app.
 */
public class FinLensDisplayRule extends BaseDisplayRule {
    /**
     * The lens was opened from contract details; the link then ends with the contract.
     */
    public static final FinLensDisplayRule OPENED_FROM_CD = new FinLensDisplayRule("opened_from_cd");

    public FinLensDisplayRule(String name) {
        super(name);
    }
}
