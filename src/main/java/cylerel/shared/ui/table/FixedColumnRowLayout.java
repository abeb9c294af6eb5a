/*
 * Lays out a table row in which non-scrollable children are stacked top to bottom and scrollable
 * children are placed after a fixed-area width that the owner supplies. The owner feeds in the
 * layout width (parentWidth), the fixed-area width (fixedWidth) and the list's scroll position
 * (horizontalOffset). Measure and layout read these values, and non-scrollable children are
 * shifted by the offset. onMeasure must run before onLayout, because it caches the RTL flag that
 * onLayout unboxes and sets the layout direction that getScrollableEnd reads. Children need this
 * class's LayoutParams, whose scrollable and fixed flags decide where each child goes.
 */
package cylerel.shared.ui.table;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cylerel.shared.ui.component.IFixedColumnsWrapperLayout;
import cylerel.shared.util.BaseUIUtil;

/**
 * Layout for rows with first "fixable" column
 * <p/>
 * Non-scrollable children form the fixed area, children marked as scrollable are placed after it.
 * The owning list passes the horizontal scroll offset via {@link #horizontalOffset(int)}.
 */
public class FixedColumnRowLayout extends ViewGroup implements IFixedColumnsWrapperLayout, DividerItemDecoration.INeedPaintDivider {

    /**
     * Scroll offset from the owning list; non-scrollable children are moved left by it unless
     * every child is non-scrollable.
     */
    public int m_horizontalOffset;
    /**
     * Width reserved before the scrollable children; in LTR each scrollable child starts at this
     * plus padding start plus its own left margin.
     */
    public int m_fixedWidth;
    /**
     * Width given to MATCH_PARENT non-scrollable children; 0 means use the screen width at the
     * next measure.
     */
    public int m_parentWidth;
    public boolean m_needPaintDivider = true;
    public View m_fixedView;
    /**
     * Null until the first measure, then cached; onLayout unboxes it, so a layout before any
     * measure would throw.
     */
    public Boolean m_isInRtl;

    public Paint m_debugPaint = null;

    public FixedColumnRowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedColumnRowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Both factories return this class's LayoutParams, and checkLayoutParams rejects any other
        // type, so the casts in measure and layout hold. Params converted from a plain
        // ViewGroup.LayoutParams keep width and height, get zero margins, and start with both
        // flags false.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (m_isInRtl == null) {
            m_isInRtl = BaseUIUtil.isInRtl();
        }
        setLayoutDirection(m_isInRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        int count = getChildCount();
        final boolean onlyFixed = isOnlyFixed();
        int totalW = 0;
        int totalH = 0;
        int childW = 0;
        int childH = 0;
        int childWidth = 0;
        int childHeight = 0;
        // Width spec per child: scrollable children and WRAP_CONTENT or zero widths are measured
        // unbounded, positive widths exactly, and MATCH_PARENT at exactly m_parentWidth. Heights
        // are exact only when positive, otherwise unbounded.
        int unspecifiedSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (m_parentWidth == 0) {
            m_parentWidth = BaseUIUtil.getScreenWidth(getContext());
        }
        int parentWidthSpec = MeasureSpec.makeMeasureSpec(m_parentWidth, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.setLayoutDirection(m_isInRtl ? LAYOUT_DIRECTION_RTL: LAYOUT_DIRECTION_LTR);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                final boolean scrollable = lp.scrollable();
                int widthSpec;
                if (scrollable) {
                    widthSpec = unspecifiedSpec;
                } else if (lp.width > 0) {
                    widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
                } else if (lp.width == LayoutParams.MATCH_PARENT) {
                    widthSpec = parentWidthSpec;
                } else {
                    widthSpec = unspecifiedSpec;
                }
                int heightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : unspecifiedSpec;
                child.measure(widthSpec, heightSpec);

                childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

                if (scrollable) {
                    totalW = Math.max(childWidth, totalW);
                } else {
                    // The first non-scrollable child becomes the fixed view, and a later child
                    // flagged fixed replaces it. The field is not reset between passes, so after
                    // repeated measures it holds the last flagged child, or else the first one
                    // ever seen.
                    if (m_fixedView == null) {
                        m_fixedView = child;
                    } else if (lp.fixed()) { //if lp.fixed() flag is not set, we use first child as a fixed one
                        m_fixedView = child;
                    }
                    childW = Math.max(childWidth, childW);
                }
                // Height builds in bands: childH collects the tallest child since the last
                // non-scrollable one and is added at the next non-scrollable child. Example:
                // scrollable 30, fixed 20, scrollable 40 gives totalH 30, because the trailing 40
                // is never added.
                childH = Math.max(childHeight, childH);

                if (!scrollable) {
                    totalH += childH;
                    childH = 0;
                }
            }
        }
        // With only non-scrollable children the width is the wider of the widest child and
        // m_parentWidth; otherwise it is m_fixedWidth plus the widest scrollable child. Example:
        // m_fixedWidth 120 with scrollable widths 300 and 250 gives 420. resolveSize then fits the
        // result to the parent's spec.
        totalW = onlyFixed
                ? Math.max(childW, m_parentWidth)
                : m_fixedWidth + totalW;
        setMeasuredDimension(resolveSize(totalW, widthMeasureSpec), resolveSize(totalH, heightMeasureSpec));
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int count = getChildCount();
        int curLeft;
        int curTop = 0;
        int childHeight = 0;
        int paddingStart;
        // RTL places each child from the right edge leftward: its end is at curLeft minus its
        // right margin and the same shift used in LTR.
        if (m_isInRtl) {
            curLeft = getWidth() - getPaddingStart();
        } else {
            curLeft = getPaddingStart();
        }
        final boolean onlyFixed = isOnlyFixed();
        boolean fixedLp;
        int scrollAdjustment;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int childWidth = child.getMeasuredWidth();
                final int measuredHeight = child.getMeasuredHeight();
                final boolean scrollable = lp.scrollable();
                if (!scrollable && lp.width == LayoutParams.MATCH_PARENT) {
                    //not scrollable views with match_parent width occupy all available width
                    childWidth = Math.max(childWidth, m_parentWidth);
                }
                paddingStart = getPaddingStart();
                if (m_isInRtl) {
                    int endPos = curLeft - lp.rightMargin
                            - (scrollable
                                ? m_fixedWidth + paddingStart
                                : onlyFixed
                                ? 0
                                : m_horizontalOffset);
                    child.layout(endPos - childWidth, curTop + lp.topMargin,
                                 endPos,
                            curTop + measuredHeight + lp.topMargin);
                } else {
                    // LTR example: padding start 8, m_fixedWidth 120, left margin 4 puts a
                    // scrollable child's left edge at 8 + 128 + 4 = 140. With m_horizontalOffset
                    // 50, a non-scrollable child in a mixed row starts at 8 - 50 + 4 = -38.
                    scrollAdjustment = scrollable
                            ? m_fixedWidth + paddingStart
                            : onlyFixed
                            ? 0
                            : -m_horizontalOffset;
                    child.layout(curLeft + scrollAdjustment + lp.leftMargin, curTop + lp.topMargin,
                                 curLeft + scrollAdjustment + childWidth + lp.leftMargin,
                                 curTop + measuredHeight + lp.topMargin);
                }
                // Scrollable children share the top of the current band; curTop moves down only
                // after a non-scrollable child, by the tallest height with margins in that band.
                childHeight = Math.max(measuredHeight + lp.topMargin + lp.bottomMargin, childHeight);
                if (!scrollable) {
                    //see if we need to set other fixed views
                    fixedLp = lp.fixed();
                    if (m_fixedView == null) {
                        m_fixedView = child;
                    } else if (fixedLp) { //if lp.fixed() flag is not set, we use first child as a fixed one
                        m_fixedView = child;
                    }
                    curTop += childHeight;
                    childHeight = 0;
                }
            }
        }
    }

    /**
     * True when no non-GONE child is scrollable, including a row with no children; INVISIBLE
     * children still count.
     */
    public boolean isOnlyFixed() {
        boolean onlyFixed = true;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) {
                continue;
            }
            if (((LayoutParams) c.getLayoutParams()).scrollable()) {
                onlyFixed = false;
                break;
            }
        }
        return onlyFixed;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        final boolean draw =  super.drawChild(canvas, child, drawingTime);
        return draw;
    }

    public int getFixedWidth() {
        // Measured width of the chosen fixed view, or 0 before any measure has picked one.
        return (m_fixedView != null ? m_fixedView.getMeasuredWidth() : 0);
    }

    /**
     * Shifts the non-scrollable, non-GONE children directly, without a new layout; the next
     * onLayout puts them back at positions computed from m_horizontalOffset.
     */
    public void moveFixedHorizontally(int pixels) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (!lp.scrollable()) {
                child.offsetLeftAndRight(pixels);
            }
        }
    }

    @Override
    public void showShadow(boolean yes) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Only VISIBLE children that implement the same interface receive the call; INVISIBLE
            // ones are skipped as well.
            if (child.getVisibility() != VISIBLE || !(child instanceof IFixedColumnsWrapperLayout)) {
                continue;
            }
            ((IFixedColumnsWrapperLayout) child).showShadow(yes);
        }
    }

    /**
     * Widest laid-out scrollable child plus its margins, or 0 if there is none; it reads getWidth,
     * so it has meaning only after a layout pass.
     */
    public int getHorizontalScrollRange() {
        final int count = getChildCount();
        int tmp = 0;
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.scrollable()) {
                int childW = child.getWidth() + lp.leftMargin + lp.rightMargin;
                tmp = Math.max(childW, tmp);
            }
        }
        return tmp;
    }

    /**
     * marks this view as part of the scrollable area
     * <p/>
     * children that are not marked stay in the fixed area (see {@link FixedColumnRowLayout#markAsFixed(android.view.View)})
     */
    public static void markAsScrollable(final View view) {
        ((LayoutParams) view.getLayoutParams()).scrollable(true);
    }

    /*
    * marks this view as the fixed one; without it the first non-scrollable child is used
    */
    public static void markAsFixed(final View view) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof LayoutParams) {
            ((LayoutParams) lp).fixed(true);
        }
    }

    /**
     * Outer edge of the scrollable children, margins included: in LTR the largest right edge, -1
     * if none; in RTL the smallest left edge, m_parentWidth + 1 if none. The direction comes from
     * getLayoutDirection, which onMeasure sets.
     */
    public int getScrollableEnd() {
        int tmp;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        if (rtl) {
            tmp = m_parentWidth + 1;
        } else {
            tmp = -1;
        }
        final int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.scrollable()) {

                int childW;
                if (rtl) {
                    childW = child.getLeft() - lp.leftMargin;
                } else {
                    childW = child.getRight() + lp.rightMargin;
                }
                if (rtl) {
                    tmp = Math.min(childW, tmp);
                } else {
                    tmp = Math.max(childW, tmp);
                }
            }
        }
        return tmp;
    }

    public static class LayoutParams extends MarginLayoutParams {
        public boolean m_fixed; //signal this item as attached to the fixed area
        public boolean m_scrollable;

        public LayoutParams(final Context context, final AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }

        public void fixed(boolean isFixed) {
            m_fixed = isFixed;
        }

        public boolean fixed() {
            return m_fixed;
        }

        public void scrollable(boolean scrollable) {
            m_scrollable = scrollable;
        }

        public boolean scrollable() {
            return m_scrollable;
        }
    }

    public void fixedWidth(int width) {
        m_fixedWidth = width;
    }

    /**
     * for ListView: instead of dispatching onScroll state from parent, just pass total horizontal scroll offset
     */
    public void horizontalOffset(int offset) {
        m_horizontalOffset = offset;
    }

    /**
     * Stores the flag that DividerItemDecoration reads through needPaintDivider(); it is true
     * until set.
     */
    public void needPaintDivider(final boolean empty) {
        m_needPaintDivider = empty;
    }

    @Override
    public boolean needPaintDivider() {
        return m_needPaintDivider;
    }

    /**
     * The value is read by the next measure; passing 0 makes that measure fall back to the screen
     * width.
     */
    public void parentWidth(int width) {
        m_parentWidth = width;
    }

    /** The row's cells changed their sizes: measures the row again, against the screen's width now. */
    public void invalidateMeasureCache() {
        m_parentWidth = 0;
        requestLayout();
    }
}
