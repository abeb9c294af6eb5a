/*
 * Two static starters put the layout key, the layout's current column ids and a title into the
 * intent, then start the chooser for a REQUEST_EDIT_COLUMNS result. onCreate builds one check box
 * per column of the market panel descriptor, tags it with the column's id, and ticks it when that
 * id was passed in. Save collects the ticked ids in list order, joins them with commas, and stores
 * them under the layout key when user storage exists. It then returns RESULT_OK in either case.
 */
package cylerel.activity.columnchooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import column.WebAppColumnsDescriptorWrapper;

import cylerel.activity.base.BaseActivity;
import cylerel.app.R;
import cylerel.shared.i18n.L;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.columnchooser.WebAppColumn;
import cylerel.shared.persistent.UserPersistentStorage;
import cylerel.shared.ui.table.Column;
import cylerel.shared.ui.table.Layout;
import cylerel.shared.util.ActivityRequestCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the columns of a layout among those the web apps' columns descriptor offers: a check
 * box per column, ticked for the layout's own; Save keeps the choice under the layout's key and
 * returns RESULT_OK.
 */
public class WebAppColumnsChooserActivity extends BaseActivity<BaseSubscription> {
    private static final String LAYOUT_ID = "cylerel.activity.columnchooser.layoutId";
    private static final String COLUMN_IDS = "cylerel.activity.columnchooser.columnIds";
    private static final String TITLE = "cylerel.activity.title";

    /**
     * Holds the boxes in descriptor order, the same order as the views in the list; save reads it
     * to build the stored value.
     */
    private final List<CheckBox> m_checkBoxes = new ArrayList<>();

    /** Opens the chooser for the layout's columns, kept under the key, with the title. */
    public static void startActivityForResult(Activity activity, Layout layout, String layoutId, String title) {
        ArrayList<String> ids = new ArrayList<>();
        for (Object column : layout.webAppColumns()) {
            // Each web-app column is cast to Column. Its id is what onCreate compares against the
            // descriptor's ids.
            ids.add(((Column) column).getIdForLogOrAqa());
        }
        Intent intent = new Intent(activity, WebAppColumnsChooserActivity.class)
                .putExtra(LAYOUT_ID, layoutId)
                .putStringArrayListExtra(COLUMN_IDS, ids)
                .putExtra(TITLE, title);
        activity.startActivityForResult(intent, ActivityRequestCodes.REQUEST_EDIT_COLUMNS);
    }

    /** Opens the chooser for the layout's columns, kept under the layout's id. */
    public static void startActivityForResult(Activity activity, Layout layout) {
        // Uses the layout's own id as the storage key and the localized manage-columns text as the
        // title.
        startActivityForResult(activity, layout, layout.layoutId(), L.getString(R.string.MANAGE_COLUMNS));
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setContentView(R.layout.web_app_columns_chooser);
        setTitle(getIntent().getStringExtra(TITLE));
        List<String> chosen = getIntent().getStringArrayListExtra(COLUMN_IDS);
        LinearLayout list = findViewById(R.id.columns);
        for (WebAppColumn<?> column : WebAppColumnsDescriptorWrapper.mktPanelColumns()) {
            CheckBox box = new CheckBox(this);
            box.setText(column.columnName());
            box.setTag(column.getIdForLogOrAqa());
            // A missing extra leaves every box unticked. A passed id that is not in the descriptor
            // gets no box, so it is dropped on save.
            box.setChecked(chosen != null && chosen.contains(column.getIdForLogOrAqa()));
            list.addView(box);
            m_checkBoxes.add(box);
        }
        findViewById(R.id.save).setOnClickListener(v -> save());
    }

    private void save() {
        List<String> ids = new ArrayList<>();
        for (CheckBox box : m_checkBoxes) {
            if (box.isChecked()) {
                ids.add((String) box.getTag());
            }
        }
        UserPersistentStorage storage = UserPersistentStorage.instance();
        if (storage != null) {
            // With boxes tagged x, y and z, where x and z are ticked, the stored value is "x,z".
            storage.webAppColumnIds(getIntent().getStringExtra(LAYOUT_ID), String.join(",", ids));
        }
        // RESULT_OK is returned even when storage is null and nothing was saved.
        setResult(RESULT_OK);
        finish();
    }
}
