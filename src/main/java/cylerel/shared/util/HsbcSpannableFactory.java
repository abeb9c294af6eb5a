/*
 * A Spannable.Factory that restyles links: each URLSpan becomes an HSBCUrlSpan drawn bold in the
 * theme's strong colour, followed by a small icon. Factories are cached per text-size bucket in
 * s_instances, and each one holds the icon drawable sized for that bucket. newSpannable wraps text
 * in HSBCSpannable, which restyles links in the source once when it is built, through
 * processedSource, and again whenever setSpan later adds a URLSpan.
 */
package cylerel.shared.util;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import cylerel.shared.R;

import java.util.HashMap;

/**
 * The class in fact provides Strong text color instead of blue link color.
 */
public class HsbcSpannableFactory extends Spannable.Factory {
    public final int m_linkColor;
    public final Drawable m_drawable;
    /**
     * The cache is keyed by textSize / 5 and guarded only by the synchronized getInstance.
     */
    public static HashMap<Integer, HsbcSpannableFactory> s_instances = new HashMap<>();

    public HsbcSpannableFactory(Context ctx, float textSize) {
        // The icon is 80% of the text size, for example 20 gives 16.
        int iconSize = (int) (textSize * 0.8);
        m_drawable = AppCompatResources.getDrawable(ctx, R.drawable.ic_hsbc_link_img);
        m_drawable.setAutoMirrored(true);
        // The icon is mirrored to match right-to-left layouts.
        m_drawable.setLayoutDirection(BaseUIUtil.isInRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        m_drawable.setBounds(0, 0, iconSize, iconSize);
        m_linkColor = BaseUIUtil.getColorFromTheme(ctx, R.attr.impact_fg_strong);
    }

    public static synchronized HsbcSpannableFactory getInstance(Context ctx, float textSize) {
        // The cast happens before the division, so sizes 10 through 14.9 all map to key 2. The
        // first size requested in a bucket decides the icon size for the whole bucket.
        final int cacheKey = (int)textSize / 5;
        if (!s_instances.containsKey(cacheKey)) {
            s_instances.put(cacheKey, new HsbcSpannableFactory(ctx, textSize));
        }
        return s_instances.get(cacheKey);
    }

    @Override
    public Spannable newSpannable(CharSequence charSequence) {
        return new HSBCSpannable(charSequence, m_linkColor, m_drawable);
    }

    /**
     * The workaround to handle strong color instead of blue links, and image for link appends.
     */
    public static class HSBCSpannable extends SpannableString {
        public final int m_linkColor;

        public HSBCSpannable(CharSequence source, int color, Drawable icon) {
            super(processedSource(source, color, icon));
            this.m_linkColor = color;
        }

        @Override
        public void setSpan(Object what, int start, int end, int flags) {
            // A plain URLSpan added later, for example by link detection, is replaced by a styled
            // span carrying the same URL.
            if (what instanceof URLSpan) {
                super.setSpan(new HSBCUrlSpan(((URLSpan)what).getURL(), m_linkColor), start, end, flags);
            } else {
                super.setSpan(what, start, end, flags);
            }
        }

        public static CharSequence processedSource(CharSequence spanSrc, int color, Drawable drawable) {
            if (spanSrc instanceof Spannable) {
                final SpannableStringBuilder ssb = new SpannableStringBuilder(spanSrc);
                final int length = spanSrc.length();
                // Start and end are read on each pass, so the shifts caused by earlier inserted
                // spaces are taken into account. The inserted space lies past the link's exclusive
                // end, so the link does not grow over it, and the ImageSpan covers just that
                // space. For example, a link on "here" in "see here" (4 to 8) gives "see here "
                // with the icon at 8 to 9. Text that is not Spannable has no spans and is returned
                // as is.
                for (URLSpan linkSpan : ssb.getSpans(0, length, URLSpan.class)) {
                    final int start = ssb.getSpanStart(linkSpan);
                    final int end = ssb.getSpanEnd(linkSpan);
                    ssb.removeSpan(linkSpan);
                    ssb.setSpan(new HSBCUrlSpan(linkSpan.getURL(), color), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ssb.insert(end, " ");
                    ssb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), end, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return ssb;
            }
            return spanSrc;
        }
    }


    public static class HSBCUrlSpan extends URLSpan {
        public final int m_linkColor;

        public HSBCUrlSpan(String url, int linkColor) {
            super(url);
            m_linkColor = linkColor;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass sets the default link colour and underline. The bold typeface and
            // strong colour are then applied over it, and the underline is kept.
            super.updateDrawState(ds);
            ds.setTypeface(Typeface.DEFAULT_BOLD);
            ds.setColor(m_linkColor);
        }
    }
}
