/*
 * Builds and shows a bottom sheet menu from a page's configuration items. show reads
 * configItemsList once and turns each PageConfigContext into a row view, in list order. The rows
 * are stacked in a vertical LinearLayout inside a ScrollView, and the sheet is shown at once. The
 * dialog is returned so that the caller can keep or dismiss it.
 */
package cylerel.shared.activity.configmenu;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import cylerel.shared.util.BaseUIUtil;

import java.util.List;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The page configuration menu that the title bar's three dots open: one row per PageConfigContext
 * of the page, in a bottom sheet. A tap on an action or a switch runs the item's action; a custom
 * item is its layout, set up by its listener. The actions close the menu themselves
 * (IPageConfigurable.dismissPageConfigurationDialog).
 */
public final class PageConfigurationDialog {

    private PageConfigurationDialog() {
    }

    /** Shows the menu of the page's items now. */
    public static Dialog show(Activity activity, IPageConfigurable configurable) {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        final LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // This is 16 dp in pixels, used both for the row padding and for the gap between icon and
        // text; at density 2.0 it is 32 px.
        final int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        final List<?> items = configurable.configItemsList();
        // A null list gives an empty sheet. Every item must be a PageConfigContext, or the cast
        // below throws.
        for (Object o : items != null ? items : java.util.Collections.emptyList()) {
            final PageConfigContext item = (PageConfigContext) o;
            final View row;
            switch (item.type()) {
                case CUSTOM:
                    // The view is inflated against the list without being attached, so the
                    // layout's params apply; the listener gets the view before it is added.
                    row = LayoutInflater.from(activity).inflate(item.layoutResId(), list, false);
                    item.customContextListener().onViewInflated(row, configurable);
                    break;
                case SEPARATOR:
                    row = new View(activity);
                    row.setBackgroundColor(Color.GRAY);
                    // The separator is full width and one pixel high.
                    row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    break;
                default:
                    // Switch and CheckBox are TextViews too, so one path sets text, icon and
                    // colours for all three kinds; an ACTION gets a plain TextView.
                    final TextView text = item.type() == PageConfigContext.PageConfigType.SWITCH ? new Switch(activity)
                            : item.type() == PageConfigContext.PageConfigType.CHECK_BOX ? new CheckBox(activity) : new TextView(activity);
                    // The subtitle goes on a second line of the same text, so "Sort" with subtitle
                    // "By name" shows as two lines.
                    text.setText(item.subtitle() == null ? item.text() : item.text() + "\n" + item.subtitle());
                    // A null checked state shows as unchecked.
                    if (text instanceof CompoundButton) {
                        ((CompoundButton) text).setChecked(Boolean.TRUE.equals(item.checked()));
                    }
                    if (item.iconResId() != null) {
                        text.setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconResId(), 0, 0, 0);
                        text.setCompoundDrawablePadding(padding);
                    }
                    // The title colour is set before the tint is chosen, so an icon that takes the
                    // text colour follows a custom title colour.
                    if (item.titleColorAttr() != null) {
                        text.setTextColor(BaseUIUtil.getColorFromTheme(text, item.titleColorAttr()));
                    }
                    // The tint is chosen in this order: the text colour when textColorAsIcon is
                    // set, else the iconTintAttr colour, else the accent colour when highlighted;
                    // otherwise there is no tint and the icon keeps its own colours.
                    final Integer tint = item.textColorAsIcon() ? Integer.valueOf(text.getCurrentTextColor())
                            : item.getIconTintAttr() != null ? Integer.valueOf(BaseUIUtil.getColorFromTheme(text, item.getIconTintAttr()))
                            : item.highlightIcon() ? Integer.valueOf(BaseUIUtil.getColorFromTheme(text, android.R.attr.colorAccent)) : null;
                    if (tint != null) {
                        androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(text, android.content.res.ColorStateList.valueOf(tint));
                    }
                    if (item.titleGravity() != null) {
                        // Vertical centring is kept alongside whatever gravity is given.
                        text.setGravity(item.titleGravity() | android.view.Gravity.CENTER_VERTICAL);
                    }
                    text.setPadding(padding, padding, padding, padding);
                    text.setEnabled(item.enabled());
                    if (item.action() != null) {
                        // On a switch or check box the tap flips it first, and then the action
                        // runs.
                        text.setOnClickListener(v -> item.action().run());
                    }
                    row = text;
            }
            list.addView(row);
        }
        // The ScrollView takes the single list child, so a long menu scrolls inside the sheet.
        final ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        dialog.setContentView(scroll);
        dialog.show();
        return dialog;
    }
}
