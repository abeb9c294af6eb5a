package cylerel.activity.base;

import android.graphics.drawable.Drawable;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;

import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.ui.TwsToolbar;

import java.util.List;

/**
 * Base of the activities whose pages are fragments.
 */
public abstract class BaseFragmentActivity extends BaseActivity<BaseSubscription> {

    /**
     * How the title bar looks over a page: NONE is the plain opaque bar; ALPHA a transparent bar
     * over the page's own header.
     */
    public enum ToolbarBehavior {
        NONE,
        ALPHA
    }

    private ToolbarBehavior m_toolbarBehavior = ToolbarBehavior.NONE;

    /**
     * Removes every fragment the activity holds, at once.
     */
    public void removeAllFragments() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments.isEmpty()) {
            return;
        }
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.remove(fragment);
        }
        transaction.commitNowAllowingStateLoss();
    }

    public ToolbarBehavior toolbarBehavior() {
        return m_toolbarBehavior;
    }

    /**
     * Applies the page's title bar behaviour to every title bar.
     *
     * @param behavior how the bar looks over the page
     * @param animate whether a change of the expanded state is animated
     * @param expanded for a collapsible bar (ContainerType.IMPACT): expand or collapse it; null
     *                 leaves it as it is
     */
    public void setBehaviors(ToolbarBehavior behavior, boolean animate, Boolean expanded) {
        m_toolbarBehavior = behavior != null ? behavior : ToolbarBehavior.NONE;
        for (TwsToolbar toolbar : getTwsToolbars()) {
            final Drawable background = toolbar.getBackground();
            if (background != null) {
                background.mutate().setAlpha(m_toolbarBehavior == ToolbarBehavior.ALPHA ? 0 : 255);
            }
            if (expanded != null) {
                ViewParent parent = toolbar.getParent();
                while (parent != null && !(parent instanceof AppBarLayout)) {
                    parent = parent.getParent();
                }
                if (parent != null) {
                    ((AppBarLayout) parent).setExpanded(expanded, animate);
                }
            }
        }
    }
}
