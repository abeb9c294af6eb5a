package cylerel.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cylerel.shared.R;

/**
 * The app's title bar. Its layout supplies the parts by id; a part the layout lacks is null:
 * navigation icon, title, notifications, search, options menu (three dots) and feedback.
 */
public class TwsToolbar extends Toolbar {

    /**
     * The icons the navigation view can show.
     */
    public enum NavDefaultDrawable {
        MENU(R.drawable.ic_menu),
        BACK(R.drawable.abc_ic_ab_back_material),
        CLOSE(R.drawable.abc_ic_clear_material);

        private final int m_drawableId;

        NavDefaultDrawable(int drawableId) {
            m_drawableId = drawableId;
        }

        public int drawableId() {
            return m_drawableId;
        }
    }

    private View m_customTitleView;

    public TwsToolbar(Context context) {
        super(context);
    }

    public TwsToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwsToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The navigation icon of a root page, which opens the navigation menu.
     */
    public static NavDefaultDrawable defaultMenuOpener() {
        return NavDefaultDrawable.MENU;
    }

    public View getNavigationView() {
        return findViewById(R.id.toolbar_navigation);
    }

    public View getTitleView() {
        return findViewById(R.id.toolbar_title_container);
    }

    /**
     * Puts a custom view in the title area, in place of the custom view added before, if any.
     */
    public void addTitleView(View titleView) {
        final View container = getTitleView();
        if (!(container instanceof ViewGroup)) {
            return;
        }
        final ViewGroup group = (ViewGroup) container;
        if (m_customTitleView != null) {
            group.removeView(m_customTitleView);
        }
        m_customTitleView = titleView;
        if (titleView != null) {
            group.addView(titleView);
        }
    }

    public void setTitleText(String text) {
        final TextView titleText = findViewById(R.id.toolbar_title);
        if (titleText != null) {
            titleText.setText(text);
        } else {
            setTitle(text);
        }
    }

    public View getNotificationView() {
        return findViewById(R.id.toolbar_notification);
    }

    public View getSearchView() {
        return findViewById(R.id.toolbar_search);
    }

    public View getOptionsMenuView() {
        return findViewById(R.id.vertical_ellipsis_icon_id);
    }

    public View getFeedbackView() {
        return findViewById(R.id.toolbar_feedback);
    }

    public void setNavigationType(NavDefaultDrawable navigationType) {
        final View navigationView = getNavigationView();
        if (navigationView instanceof ImageView) {
            ((ImageView) navigationView).setImageResource(navigationType.drawableId());
        }
    }

    /** Tints the navigation, notification, search, options and feedback icons. */
    public void setIconTintColors(int color) {
        for (View view : new View[]{getNavigationView(), getNotificationView(), getSearchView(), getOptionsMenuView(), getFeedbackView()}) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(color);
            }
        }
    }

    /** Whether the notification icon's dot stands out (on a coloured toolbar). */
    public void highlightNotificationDot(boolean highlight) {
        final View notification = getNotificationView();
        if (notification != null) {
            notification.setActivated(highlight);
        }
    }
}
