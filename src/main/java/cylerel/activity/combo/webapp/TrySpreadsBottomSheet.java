/*
 * Bottom sheet that introduces spreads. It fills two text lines from localized strings, replacing
 * numbered placeholders with colored text or theme-tinted icons, and closes on the done button.
 * Any dismissal clears the legacyOptionChainsFirstTime flag in Config, the flag
 * WebAppComboActivity checks before showing this sheet.
 */
package cylerel.activity.combo.webapp;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import cylerel.app.R;
import cylerel.shared.i18n.L;
import cylerel.shared.persistent.Config;
import cylerel.shared.ui.TwsBottomSheetDialogFragment;
import cylerel.shared.util.BaseUIUtil;

public class TrySpreadsBottomSheet extends TwsBottomSheetDialogFragment {

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.try_spreads_bottom_sheet, container, false);

        TextView line1 = root.findViewById(R.id.line1);
        // Placeholder {0} becomes colored text and {1} the settings icon, since the placeholder
        // number is the argument position.
        setTextWithSpans(line1, R.string.TRY_SPREADS_DESCRIPTION_1_1,
                new ColoredTextSpan(R.string.WEEKLY_FIRST_LETTER, BaseUIUtil.getColorFromTheme(getContext(), R.attr.fg_red_100)),
                iconSpan(line1, R.drawable.ic_settings, R.attr.colorAccent));

        TextView line3 = root.findViewById(R.id.line3);
        setTextWithSpans(line3, R.string.TRY_SPREADS_DESCRIPTION_3_1,
                iconSpan(line3, R.drawable.ic_impact_feedback_like, R.attr.icon_tint));

        root.findViewById(R.id.done).setOnClickListener(v -> dismiss());
        return root;
    }

    /**
     * Two passes: the first replaces each ColoredTextSpan placeholder with its text and records
     * its start index, the second applies spans to the final text. Icon placeholders stay in the
     * text and their ImageSpan covers those characters. Example: "x {0} y {1}" with colored text
     * "ab" becomes "x ab y {1}"; the color span covers 2 to 4 and the icon span covers "{1}" at 7
     * to 10.
     */
    private void setTextWithSpans(TextView txtView, int stringId, Object... spannables) {
        String text = L.getString(stringId);
        for(int i = 0; i < spannables.length; i++) {
            String placeholder = "{" + i + "}";
            int index = text.indexOf(placeholder);
            Object spanned = spannables[i];
            if (spanned instanceof ColoredTextSpan) {
                ((ColoredTextSpan) spanned).setLocation(index);
                text = text.replace(placeholder, ((ColoredTextSpan) spanned).text());
            }
        }

        SpannableString finalText = new SpannableString(text);
        for(int i = 0; i < spannables.length; i++) {
            String placeholder = "{" + i + "}";
            Object spanned = spannables[i];
            if (spanned instanceof ColoredTextSpan) {
                ColoredTextSpan coloredSpan = (ColoredTextSpan) spanned;
                finalText.setSpan(coloredSpan.colorSpan(), coloredSpan.getLocation(), coloredSpan.getLocation() + coloredSpan.text().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // The icon placeholder is looked up again in the final text, because earlier
                // replacements may have shifted it.
                int index = text.indexOf(placeholder);
                finalText.setSpan(spanned, index, index + placeholder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        txtView.setText(finalText);
    }

    /**
     * The icon is tinted with a theme attribute color and sized to a square as wide as the text
     * size in pixels, so it matches the line height.
     */
    private ImageSpan iconSpan(TextView txtView, int iconResId, int iconColor) {
        FragmentActivity ctx = getActivity();
        Drawable icon = AppCompatResources.getDrawable(ctx, iconResId);
        DrawableCompat.setTint(icon, BaseUIUtil.getColorFromTheme(ctx, iconColor));
        int textSize = (int) txtView.getTextSize();
        icon.setBounds(0, 0, textSize, textSize);
        return new ImageSpan(icon, ImageSpan.ALIGN_BASELINE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, the done button included, so WebAppComboActivity stops showing
        // the sheet afterwards.
        Config.INSTANCE.legacyOptionChainsFirstTime(false);
    }

    /**
     * Colored placeholder replacement holding a string resource and color, plus the start index
     * that setTextWithSpans records between its two passes.
     */
    public static class ColoredTextSpan {
        public final int m_stringRes;
        public final int m_color;
        public int m_location;

        public ColoredTextSpan(int stringRes, int color) {
            m_stringRes = stringRes;
            m_color = color;
        }

        public String text() {
            return L.getString(m_stringRes);
        }

        public ForegroundColorSpan colorSpan() {
            return new ForegroundColorSpan(m_color);
        }

        public int getLocation() {
            return m_location;
        }

        public void setLocation(int location) {
            m_location = location;
        }
    }
}
