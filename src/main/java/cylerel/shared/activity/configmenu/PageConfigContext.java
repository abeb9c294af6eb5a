package cylerel.shared.activity.configmenu;

import android.view.View;

import cylerel.shared.i18n.L;

/**
 * One item of a page's configuration menu (the toolbar's three-dot menu): an action, a switch or
 * check box with its current state, a separator, or a custom view built from a layout. The action
 * runs when the user taps the item or flips its switch. The test id names the item for lookups and
 * tests.
 */
public class PageConfigContext {

    public enum PageConfigType {
        ACTION,
        SWITCH,
        CHECK_BOX,
        SEPARATOR,
        CUSTOM
    }

    /**
     * Sets up the custom view of a CUSTOM item once it is inflated.
     */
    public interface ICustomContextListener {
        void onViewInflated(View view, IPageConfigurable configurable);
    }

    private final PageConfigType m_type;
    private final String m_text;
    private final Runnable m_action;
    private final Boolean m_checked;
    private final boolean m_enabled;
    private final String m_testId;
    private final Integer m_iconResId;
    private final int m_layoutResId;
    private final ICustomContextListener m_customContextListener;
    private String m_subtitle;
    private boolean m_separatorMarginTop;
    private boolean m_separatorMarginBottom;
    private boolean m_textColorAsIcon;
    private Integer m_iconTintAttr;
    private Integer m_titleColorAttr;

    private PageConfigContext(PageConfigType type, String text, Runnable action, Boolean checked, boolean enabled,
                              String testId, Integer iconResId, int layoutResId, ICustomContextListener customContextListener) {
        m_type = type;
        m_text = text;
        m_action = action;
        m_checked = checked;
        m_enabled = enabled;
        m_testId = testId;
        m_iconResId = iconResId;
        m_layoutResId = layoutResId;
        m_customContextListener = customContextListener;
    }

    /**
     * A separator line.
     */
    public PageConfigContext(PageConfigType type) {
        this(type, null, null, null, true, null, null, 0, null);
    }

    /**
     * @param checked the state of a SWITCH or CHECK_BOX; null for an ACTION
     */
    public PageConfigContext(String text, PageConfigType type, Runnable action, Boolean checked, String testId) {
        this(type, text, action, checked, true, testId, null, 0, null);
    }

    public PageConfigContext(int textResId, PageConfigType type, Runnable action, Boolean checked, String testId) {
        this(L.getString(textResId), type, action, checked, testId);
    }

    /**
     * @param iconResId drawable shown before the text, or null for none
     */
    public PageConfigContext(String text, PageConfigType type, Runnable action, Boolean checked, String testId, Integer iconResId) {
        this(type, text, action, checked, true, testId, iconResId, 0, null);
    }

    public PageConfigContext(int textResId, PageConfigType type, Runnable action, Boolean checked, String testId, Integer iconResId) {
        this(L.getString(textResId), type, action, checked, testId, iconResId);
    }

    /**
     * @param enabled false shows the item greyed out, and it does not react
     */
    public PageConfigContext(String text, PageConfigType type, Runnable action, Boolean checked, boolean enabled, String testId) {
        this(type, text, action, checked, enabled, testId, null, 0, null);
    }

    /**
     * @param textColorAsIcon whether the icon takes the title's colour
     */
    public PageConfigContext(String text, PageConfigType type, Runnable action, Boolean checked, boolean enabled, String testId,
                             Integer iconResId, boolean textColorAsIcon) {
        this(type, text, action, checked, enabled, testId, iconResId, 0, null);
        m_textColorAsIcon = textColorAsIcon;
    }

    /**
     * An item without an icon.
     */
    public PageConfigContext(String text, PageConfigType type, Runnable action, Boolean checked, String testId, boolean enabled,
                             boolean textColorAsIcon) {
        this(text, type, action, checked, enabled, testId, null, textColorAsIcon);
    }

    /**
     * A CUSTOM item: the view inflated from the layout, set up by the listener.
     */
    public PageConfigContext(int layoutResId, ICustomContextListener customContextListener, String testId) {
        this(PageConfigType.CUSTOM, null, null, null, true, testId, null, layoutResId, customContextListener);
    }

    public PageConfigType type() {
        return m_type;
    }

    public String text() {
        return m_text;
    }

    public Runnable action() {
        return m_action;
    }

    /**
     * The state of a SWITCH or CHECK_BOX; null for other items.
     */
    public Boolean checked() {
        return m_checked;
    }

    public boolean enabled() {
        return m_enabled;
    }

    public String testId() {
        return m_testId;
    }

    public Integer iconResId() {
        return m_iconResId;
    }

    public int layoutResId() {
        return m_layoutResId;
    }

    public ICustomContextListener customContextListener() {
        return m_customContextListener;
    }

    /**
     * A second line of text under the item's text, or null.
     */
    public String subtitle() {
        return m_subtitle;
    }

    public void subtitle(String subtitle) {
        m_subtitle = subtitle;
    }

    /**
     * Whether a separator keeps a space above it.
     */
    public void addSeparatorMarginTop(boolean add) {
        m_separatorMarginTop = add;
    }

    public void addSeparatorMarginBottom(boolean add) {
        m_separatorMarginBottom = add;
    }

    /** Whether the icon takes the title's colour. */
    public void applyTextColorAsIconInt(boolean apply) {
        m_textColorAsIcon = apply;
    }

    public boolean textColorAsIcon() {
        return m_textColorAsIcon;
    }

    /** The theme attribute of the icon's tint, or null for the icon's own colours. */
    public void setIconTintAttr(Integer attr) {
        m_iconTintAttr = attr;
    }

    public Integer getIconTintAttr() {
        return m_iconTintAttr;
    }

    /** The theme attribute of the title's colour, or null for the menu's. */
    public void titleColorAttr(int attr) {
        m_titleColorAttr = attr;
    }

    public Integer titleColorAttr() {
        return m_titleColorAttr;
    }

    /** Whether the icon stands out (in the accent colour), e.g. for something the user has set up. */
    public void highlightIcon(boolean highlight) {
        m_highlightIcon = highlight;
    }

    public boolean highlightIcon() {
        return m_highlightIcon;
    }

    /** Where the title sits in its row (a Gravity value), or null for the start. */
    public void titleGravity(int gravity) {
        m_titleGravity = gravity;
    }

    public Integer titleGravity() {
        return m_titleGravity;
    }

    private boolean m_highlightIcon;
    private Integer m_titleGravity;
}
