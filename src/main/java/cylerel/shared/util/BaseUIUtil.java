package cylerel.shared.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.connection.util.BaseUtils;
import com.connection.util.ILog;

import contract.SecType;

import control.Control;
import control.Record;
import control.UserAccountTypes;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

import orders.orderlist.OrderRecord;

import utils.ICriteria;
import utils.S;

/**
 * UI helpers shared by all screens: visibility, theme colours, dialogs, keyboard, UI thread.
 */
public final class BaseUIUtil {

    private static final Handler s_uiHandler = new Handler(Looper.getMainLooper());
    private static final Set<String> s_secrets = new CopyOnWriteArraySet<>();

    /** Left-to-right embedding and its end: keeps e.g. "-12.5" or "AAPL NASDAQ" in order in RTL. */
    private static final char LRE = '\u202A';
    private static final char PDF = '\u202C';

    /** Market data show modes (getMktDataShowMode). */
    public static final int MKT_DATA_SHOW_MODE_NORMAL = 0;
    public static final int MKT_DATA_SHOW_MODE_DELAYED = 1;
    public static final int MKT_DATA_SHOW_MODE_FROZEN = 6;
    public static final int MKT_DATA_SHOW_MODE_DELAYED_FROZEN = 7;

    /**
     * Debug switch: behave as if the whole activity stack was being collapsed, so activities that
     * check it refuse to show.
     */
    public static boolean s_simulateCollapseAll;

    /**
     * Set once the developers' hot-key dialog failed to open: it is not offered again in this run.
     */
    public static boolean s_isPrivateHotKeyManagerInaccessible;

    private BaseUIUtil() {
    }

    public static void visibleOrGone(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void visibleOrInvisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Finds the view and, if it is there, hands it to the action.
     */
    public static void findViewAndApply(View root, int id, Consumer<? super View> action) {
        final View view = root != null ? root.findViewById(id) : null;
        if (view != null) {
            action.accept(view);
        }
    }

    /**
     * The colour the context's theme gives to the attribute, or 0 if the theme lacks it.
     */
    public static int getColorFromTheme(Context context, int attrId) {
        final TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attrId, value, true)) {
            return 0;
        }
        if (value.resourceId != 0) {
            return context.getColor(value.resourceId);
        }
        return value.data;
    }

    public static int getColorFromTheme(View view, int attrId) {
        return getColorFromTheme(view.getContext(), attrId);
    }

    public static ColorStateList getColorStateListFromTheme(Context context, int attrId) {
        final TypedArray array = context.obtainStyledAttributes(new int[] {attrId});
        try {
            return array.getColorStateList(0);
        } finally {
            array.recycle();
        }
    }

    public static int convertDpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Adds a row of the text at the end of the list; the row's view. */
    public static TextView addTextRow(android.view.ViewGroup list, CharSequence text) {
        final TextView row = new TextView(list.getContext());
        row.setText(text);
        row.setPadding(convertDpToPx(16), convertDpToPx(12), convertDpToPx(16), convertDpToPx(12));
        list.addView(row);
        return row;
    }

    public static boolean isInRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static AlertDialog.Builder createDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    /**
     * A message with an OK button; onClose runs when the dialog goes away, however it is closed.
     */
    public static Dialog createMessageDialog(Activity activity, String message, final Runnable onClose) {
        return createDialogBuilder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.OK, null)
                .setOnDismissListener(dialog -> {
                    if (onClose != null) {
                        onClose.run();
                    }
                })
                .create();
    }

    public static Dialog createMessageDialog(Activity activity, int messageId, Runnable onClose) {
        return createMessageDialog(activity, activity.getString(messageId), onClose);
    }

    public static void hideSoftKeyboard(Activity activity) {
        final View focus = activity.getCurrentFocus();
        hideVK(activity, focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken());
    }

    public static void hideSoftKeyboard(View view) {
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void hideVK(Activity activity, IBinder windowToken) {
        if (activity != null && windowToken != null) {
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    /**
     * Runs the task at once when on the UI thread, otherwise posts it there.
     */
    public static void invokeInUiThreadIfNeeded(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            s_uiHandler.post(runnable);
        }
    }

    public static void copyToClipboard(Context context, String text, String label) {
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }

    /**
     * True if some activity can handle the intent.
     */
    public static boolean couldOpenIntent(Intent intent) {
        return intent != null
                && intent.resolveActivity(SharedFactory.getTwsApp().instance().getPackageManager()) != null;
    }

    public static Intent createIntent(Context context, Class<?> activityClass) {
        return new Intent(context, activityClass);
    }

    /**
     * Remembers a secret (such as a user name) that log lines must not show.
     */
    public static void registerNewSecret(String secret) {
        if (BaseUtils.isNotNull(secret)) {
            s_secrets.add(secret);
        }
    }

    /**
     * The text with every registered secret masked.
     */
    public static String obfuscateUserMentionsForLog(String text) {
        if (text == null) {
            return null;
        }
        String result = text;
        for (String secret : s_secrets) {
            result = result.replace(secret, "***");
        }
        return result;
    }

    /**
     * A filter for filterList that sees the list's element type.
     */
    public interface IFilter<T> extends ICriteria {
        boolean test(T item);

        @Override
        @SuppressWarnings("unchecked")
        default boolean accept(Object o) {
            return test((T) o);
        }
    }

    /**
     * The elements the criteria accepts, in list order; empty when none or the list is null.
     */
    public static <T> List<T> filterList(List<T> list, ICriteria criteria) {
        final List<T> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                if (criteria.accept(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public static <T> List<T> filterList(List<T> list, IFilter<T> filter) {
        return filterList(list, (ICriteria) filter);
    }

    /**
     * The text kept left-to-right inside right-to-left text; spans are kept. Null gives "".
     */
    public static CharSequence forceLTRTextDirection(CharSequence text) {
        if (text == null) {
            return "";
        }
        if (text instanceof Spanned) {
            return new SpannableStringBuilder().append(LRE).append(text).append(PDF);
        }
        return LRE + text.toString() + PDF;
    }

    /**
     * A position text as a number: grouping commas and spaces are ignored; null or text that is
     * no number gives 0.
     */
    public static double parsePosition(String position) {
        if (BaseUtils.isNull(position)) {
            return 0;
        }
        try {
            return Double.parseDouble(position.replace(",", "").replace(" ", "").trim());
        } catch (NumberFormatException e) {
            S.err("BaseUIUtil.parsePosition: not a number: " + position);
            return 0;
        }
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isTablet() {
        return isTablet(SharedFactory.getTwsApp().instance());
    }

    public static boolean isPortraitMode(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean inPortraitNow(Context context) {
        return isPortraitMode(context);
    }

    public static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The default font size of the web views, following the system font scale.
     */
    public static int webViewDefaultFontSize() {
        return Math.round(16 * Resources.getSystem().getConfiguration().fontScale);
    }

    /**
     * Starts the activity; an intent no activity can handle is logged instead.
     */
    public static boolean startActivity(Activity from, Intent intent) {
        try {
            from.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            S.err("BaseUIUtil.startActivity: no activity for " + intent, e);
            return false;
        }
    }

    /**
     * Opens the url in another app (browser, viewer), if one can.
     *
     * @return true if an app was started
     */
    public static boolean openUrlExternallyIfPossible(Activity activity, Uri url, ILog logger) {
        return openUrlExternallyIfPossible(activity, url, 0, null, logger);
    }

    /**
     * @param flags intent flags, e.g. to grant the viewer read access
     * @param mimeType the content type, or null to let the url tell
     */
    public static boolean openUrlExternallyIfPossible(Activity activity, Uri url, int flags, String mimeType, ILog logger) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        if (mimeType != null) {
            intent.setDataAndType(url, mimeType);
        } else {
            intent.setData(url);
        }
        intent.addFlags(flags);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            logger.err(".openUrlExternallyIfPossible: no app to open " + url);
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    /**
     * The mime type of a file by its extension, or null.
     */
    public static String getMimeType(String fileName) {
        final String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        return BaseUtils.isNotNull(extension) ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT)) : null;
    }

    /**
     * The colour of a signed market value ("+1.5", "-0.3%", "(2.1%)"): positive or negative, else
     * the primary text colour. A text that is no number is taken as a colour name.
     */
    public static int getMarketTextColor(String value, Context context) {
        final int sign = signOf(value);
        if (sign > 0) {
            return getColorFromTheme(context, R.attr.positive);
        }
        if (sign < 0) {
            return getColorFromTheme(context, R.attr.negative);
        }
        if (sign == 0 || value == null) {
            return getColorFromTheme(context, R.attr.primary_text);
        }
        try {
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            return getColorFromTheme(context, R.attr.primary_text);
        }
    }

    /**
     * Whether the signed market value ("-1.5", "-0.3%") is negative.
     */
    public static boolean isMarketValueDown(String value) {
        return signOf(value) < 0;
    }

    /**
     * The account version icon of the theme: Lite or Pro, as Config says the user is; 0 when the
     * theme has none.
     */
    public static int getLiteProImage(Context context) {
        final TypedValue typedValue = new TypedValue();
        final int attr = Config.INSTANCE.liteUser() ? R.attr.lite_account_version_icon : R.attr.pro_account_version_icon;
        return context.getTheme().resolveAttribute(attr, typedValue, true) ? typedValue.resourceId : 0;
    }

    /**
     * 1, -1 or 0 for a positive, negative or zero number in the text (signs, %, commas and
     * parentheses aside); 2 when the text holds no number.
     */
    private static int signOf(String value) {
        if (value == null) {
            return 2;
        }
        final String number = value.replace("(", "").replace(")", "").replace("%", "").replace(",", "").replace("+", "").trim();
        try {
            return (int) Math.signum(Double.parseDouble(number));
        } catch (NumberFormatException e) {
            return 2;
        }
    }

    /**
     * The colour of a price change: frozen data has its own up and down colours.
     */
    public static int changeTextColor(String mktDataAvailability, String change, Context context) {
        final int sign = signOf(change);
        if (isFrozen(mktDataAvailability) && (sign == 1 || sign == -1)) {
            return getColorFromTheme(context, sign > 0 ? R.attr.frozen_up : R.attr.frozen_down);
        }
        if (sign == 1 || sign == -1) {
            return getColorFromTheme(context, sign > 0 ? R.attr.positive : R.attr.negative);
        }
        return getColorFromTheme(context, R.attr.primary_text);
    }

    /**
     * Frozen market data ('Z', or 'Y' when also delayed) in the availability code.
     */
    private static boolean isFrozen(String mktDataAvailability) {
        return mktDataAvailability != null && (mktDataAvailability.indexOf('Z') >= 0 || mktDataAvailability.indexOf('Y') >= 0);
    }

    /**
     * How the record's market data is to be shown, from its availability code: normal, delayed
     * ('D'), frozen ('Z') or delayed and frozen ('Y').
     *
     * @param exchange the exchange the data is for (the record's, by the callers)
     * @param ignoreDelayed true to show delayed data as normal
     */
    public static int getMktDataShowMode(Record record, String exchange, boolean ignoreDelayed) {
        final String availability = record != null ? record.mktDataAvailability() : null;
        if (BaseUtils.isNull(availability)) {
            return MKT_DATA_SHOW_MODE_NORMAL;
        }
        if (availability.indexOf('Y') >= 0) {
            return ignoreDelayed ? MKT_DATA_SHOW_MODE_FROZEN : MKT_DATA_SHOW_MODE_DELAYED_FROZEN;
        }
        if (availability.indexOf('Z') >= 0) {
            return MKT_DATA_SHOW_MODE_FROZEN;
        }
        if (availability.indexOf('D') >= 0 && !ignoreDelayed) {
            return MKT_DATA_SHOW_MODE_DELAYED;
        }
        return MKT_DATA_SHOW_MODE_NORMAL;
    }

    /** The show mode of the position's contract (its record's market data). */
    public static int getMktDataShowMode(portfolio.Position position, boolean ignoreDelayed) {
        final Record record = position.record();
        return record != null ? getMktDataShowMode(record, record.getExchangeOrListingExchange(), ignoreDelayed) : MKT_DATA_SHOW_MODE_NORMAL;
    }

    /**
     * The text colour of a show mode: frozen data in the frozen colour, else the given default.
     *
     * @param applyFrozen false to use the default for frozen data as well
     */
    public static int getShowModeFgColor(int showMode, int defaultColor, boolean applyFrozen, Context context) {
        if (applyFrozen && (showMode == MKT_DATA_SHOW_MODE_FROZEN || showMode == MKT_DATA_SHOW_MODE_DELAYED_FROZEN)) {
            return getColorFromTheme(context, R.attr.frozen_fg);
        }
        return defaultColor;
    }

    /**
     * The background colour of a show mode: delayed data on the delayed background, else the
     * given default.
     *
     * @param applyDelayed false to use the default for delayed data as well
     */
    public static int getShowModeBgColor(int showMode, int defaultColor, boolean applyDelayed, Context context) {
        if (applyDelayed && (showMode == MKT_DATA_SHOW_MODE_DELAYED || showMode == MKT_DATA_SHOW_MODE_DELAYED_FROZEN)) {
            return getColorFromTheme(context, R.attr.delayed_bg);
        }
        return defaultColor;
    }

    /**
     * A Forex price with its pips emphasized (bold and larger).
     *
     * @param priceRenderingHint the number of trailing digits that are the pips; 0 or less for none
     * @param withFractionalPip true when the last digit is a fraction of a pip, shown smaller after
     *                          the pips
     */
    public static CharSequence createPipsPrice(String price, int priceRenderingHint, boolean withFractionalPip) {
        if (BaseUtils.isNull(price) || priceRenderingHint <= 0) {
            return BaseUtils.notNull(price);
        }
        final SpannableStringBuilder result = new SpannableStringBuilder(price);
        int end = price.length();
        if (withFractionalPip && end > 0 && Character.isDigit(price.charAt(end - 1))) {
            result.setSpan(new RelativeSizeSpan(0.7f), end - 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            end--;
        }
        int start = end;
        int digits = 0;
        while (start > 0 && digits < priceRenderingHint) {
            start--;
            if (Character.isDigit(price.charAt(start))) {
                digits++;
            }
        }
        if (start < end) {
            result.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            result.setSpan(new RelativeSizeSpan(1.2f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /**
     * The exchange to show with a contract: the directed exchange when the order is routed
     * directly, else the listing exchange, else the exchange.
     */
    public static CharSequence getExchangeForDisplay(Context context, SecType secType, String listingExchange, String exchange, String directedExchange) {
        if (BaseUtils.isNotNull(directedExchange)) {
            return directedExchange;
        }
        if (BaseUtils.isNotNull(listingExchange)) {
            return listingExchange;
        }
        return BaseUtils.notNull(exchange);
    }

    public static CharSequence getExchangeForDisplay(Context context, portfolio.Position position) {
        return getExchangeForDisplay(context, SecType.get(position.secType()), position.listingExchange(),
                position.exch(), position.directedExchange());
    }

    public static String getExchangeForDisplay(Context context, Record record) {
        if (record == null) {
            return "";
        }
        return getExchangeForDisplay(context, record.secTypeObj(), record.listingExchange(), record.getExchangeOrListingExchange(), record.directedExchange()).toString();
    }

    public static CharSequence getExchangeForDisplay(Context context, OrderRecord record) {
        if (record == null) {
            return "";
        }
        return getExchangeForDisplay(context, SecType.get(record.getSecType()), record.getListingExchange(), null, record.getDirectedExchange());
    }

    /**
     * The exchange named in the "directly routed to" warning; US overnight trading is named as
     * such.
     */
    public static String getDirectedExchangeForDetailedWarning(String directedExchange, boolean usOvernightTrading) {
        return usOvernightTrading ? L.getString(R.string.OVERNIGHT_TRADING) : directedExchange;
    }

    /**
     * A question with OK and Cancel buttons of the given texts.
     *
     * @param onOk runs on OK, may be null
     * @param onCancel runs on Cancel or when the dialog is cancelled, may be null
     */
    public static cylerel.shared.app.AppCompatBaseDialog createOKCancelDialog(Context context, String message, int okTextId, int cancelTextId, Runnable onOk, Runnable onCancel) {
        Context owner = context;
        // a view's context may wrap the activity
        while (!(owner instanceof android.app.Activity) && owner instanceof android.content.ContextWrapper) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        final cylerel.shared.app.AppCompatBaseDialog dialog = new cylerel.shared.app.AppCompatBaseDialog((android.app.Activity) owner);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(okTextId), (d, which) -> {
            if (onOk != null) {
                onOk.run();
            }
        });
        // no cancel text, no cancel button
        if (cancelTextId != 0) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(cancelTextId), (d, which) -> {
                if (onCancel != null) {
                    onCancel.run();
                }
            });
        }
        dialog.setOnCancelListener(d -> {
            if (onCancel != null) {
                onCancel.run();
            }
        });
        return dialog;
    }

    /**
     * Shows the external position holder, or hides the view when there is none.
     */
    public static void updateExtPosHolder(TextView view, String extPosHolder) {
        if (view == null) {
            return;
        }
        view.setText(BaseUtils.notNull(extPosHolder));
        visibleOrGone(view, BaseUtils.isNotNull(extPosHolder));
    }

    /**
     * Shows the paper trading watermark while the session is a paper one.
     */
    public static void setWatermark(TextView watermark) {
        if (watermark == null) {
            return;
        }
        final UserAccountTypes accountTypes = Control.instance().userAccountTypes();
        final boolean paper = accountTypes != null ? accountTypes.isProdLikePaperAccount() : Config.INSTANCE.isPaperTrading();
        visibleOrGone(watermark, paper);
    }

    /**
     * Sets the view's content description: the label (an id of what the view shows) and the value.
     */
    public static void accessabilityDescription(View view, String value, String label) {
        if (view != null) {
            view.setContentDescription(value != null ? label + " " + value : label);
        }
    }

    /**
     * HTML text as styled text.
     */
    public static Spanned convertToSpannedText(String html) {
        return Html.fromHtml(BaseUtils.notNull(html).toString(), Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Tells the autofill service that the form (e.g. a login) was submitted, so it may offer to
     * save what was typed.
     */
    public static void commitAutofillContext(Activity activity) {
        final AutofillManager autofillManager = activity.getSystemService(AutofillManager.class);
        if (autofillManager != null) {
            autofillManager.commit();
        }
    }

    /**
     * The symbol shown for a contract: Forex and combos by their description, others by their
     * symbol; derivatives with their expiry and strike (description 2), event contracts with their
     * question (description 4). The conidEx stands in when nothing else is known.
     */
    public static String buildSymbol(String conidEx, SecType secType, String symbol, String description1, String description2,
                                     String description4, boolean eventTrading) {
        String base = (secType == SecType.CASH || secType == SecType.BAG) && BaseUtils.isNotNull(description1) ? description1 : symbol;
        if (BaseUtils.isNull(base)) {
            base = BaseUtils.isNotNull(description1) ? description1 : BaseUtils.notNull(conidEx).toString();
        }
        if (eventTrading && BaseUtils.isNotNull(description4)) {
            return base + " " + description4;
        }
        final boolean derivative = secType == SecType.OPT || secType == SecType.FOP || secType == SecType.FUT
                || secType == SecType.WAR || secType == SecType.IOPT;
        if (derivative && BaseUtils.isNotNull(description2)) {
            return base + " " + description2;
        }
        return base;
    }

    /**
     * A counter for a badge: a number above 99 shows as "99+"; other text is kept.
     */
    public static String applyCeilingForCounterBadgesIfNumeric(String counter) {
        if (counter == null || !TextUtils.isDigitsOnly(counter) || counter.isEmpty()) {
            return counter;
        }
        try {
            return Integer.parseInt(counter) > 99 ? "99+" : counter;
        } catch (NumberFormatException e) {
            return "99+";
        }
    }

    /** The name the order screens use for convertToSpannedText. */
    public static Spanned convertToStyledText(String text) {
        return convertToSpannedText(text);
    }

    /**
     * The drawable resource the context's theme gives to the attribute, or 0 if it has none.
     */
    public static int getDrawableFromTheme(Context context, int attrId) {
        final TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attrId, value, true) ? value.resourceId : 0;
    }

    /**
     * The width of the screen (px).
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The drawable resource drawn into a new bitmap of the given pixel size.
     */
    public static android.graphics.Bitmap loadImageFromResourceForSize(Resources resources, int resId, int width, int height) {
        final android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        final android.graphics.drawable.Drawable drawable = androidx.core.content.res.ResourcesCompat.getDrawable(resources, resId, null);
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new android.graphics.Canvas(bitmap));
        }
        return bitmap;
    }

    /**
     * The app store page of the app with the given package name.
     */
    public static String composeAppOpenOnMarketUrl(String packageName) {
        return "market://details?id=" + packageName;
    }

    /**
     * The description with the exchange it trades on: "description@exchange", or the description
     * alone without an exchange.
     */
    public static CharSequence getDescriptionExchangeForDisplay(String description, CharSequence exchange) {
        return BaseUtils.isNull(exchange) ? BaseUtils.notNull(description) : BaseUtils.notNull(description) + "@" + exchange;
    }

    /** The text view of the id under the root, or null. */
    public static TextView findTextView(View root, int id) {
        return root.findViewById(id);
    }

    /** The accessibility description of the view from the string resource (0 for none) and label. */
    public static void accessabilityDescription(View view, int valueResId, String label) {
        accessabilityDescription(view, valueResId == 0 ? null : L.getString(valueResId), label);
    }

    /**
     * Shows the colour behind the view while it is pressed and clicks it on release.
     */
    public static void performOnClickEffect(View view, MotionEvent event, int color) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.setBackgroundColor(color);
                break;
            case MotionEvent.ACTION_UP:
                view.setBackground(null);
                view.performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                view.setBackground(null);
                break;
            default:
                break;
        }
    }

    /**
     * A question with OK, Discard and Cancel buttons of the given texts; each runnable may be null.
     */
    public static AlertDialog createOKCancelDiscardDialog(Activity activity, String message, int okTextId, int discardTextId,
                                                          int cancelTextId, Runnable onOk, Runnable onDiscard, Runnable onCancel) {
        return createDialogBuilder(activity)
                .setMessage(message)
                .setPositiveButton(okTextId, (dialog, which) -> runIfNotNull(onOk))
                .setNeutralButton(discardTextId, (dialog, which) -> runIfNotNull(onDiscard))
                .setNegativeButton(cancelTextId, (dialog, which) -> runIfNotNull(onCancel))
                .create();
    }

    private static void runIfNotNull(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * The longer side of the screen, in pixels.
     */
    public static int screenLongestSide(android.content.Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The keyboard's action key (Done, Go, ...) of the field runs the action, after hiding the
     * keyboard.
     */
    public static void setEditorAction(Context context, android.widget.EditText editText, final Runnable action) {
        if (editText == null) {
            return;
        }
        editText.setOnEditorActionListener((v, actionId, event) -> {
            hideSoftKeyboard(v);
            action.run();
            return true;
        });
    }

    /** The theme's accent colour, for text that stands out (a liquidation trade's action). */
    public static int getAccentTextColor(View view) {
        return getColorFromTheme(view, android.R.attr.colorAccent);
    }

    /** The theme's accent colour from a context. */
    public static int getAccentTextColor(Context context) {
        return getColorFromTheme(context, android.R.attr.colorAccent);
    }

    /** Opens the url in an app that views it; false when there is no url or no such app. */
    public static boolean openUrlIfPossible(Activity activity, String url) {
        if (BaseUtils.isNull(url)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Enables or disables the view (if any) and dims it when disabled. */
    public static void setEnabledAndAlpha(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    /**
     * Gives the text views one size, the smallest of theirs, so a group of values reads evenly.
     */
    public static void setSmallestTextSize(View parent, TextView... views) {
        float smallest = Float.MAX_VALUE;
        for (TextView view : views) {
            smallest = Math.min(smallest, view.getTextSize());
        }
        for (TextView view : views) {
            view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, smallest);
        }
    }

    /** The exchange of an order's contract, from its conid@exchange. */
    public static String getExchangeForDisplay(Context context, orders.OrderDataRecord record) {
        final String conidExch = record.conidExch();
        return getExchangeForDisplay(context, SecType.get(record.secType()), null,
                BaseUtils.isNull(conidExch) ? null : new contract.ConidEx(conidExch).exchange(), null).toString();
    }

    /** As forceLTRTextDirection(CharSequence), for plain text. */
    public static String forceLTRTextDirection(String text) {
        return forceLTRTextDirection((CharSequence) text).toString();
    }

    /**
     * The symbol the intent names ("cylerel.activity.symbol"), else the symbol of the record of its
     * contract ("cylerel.activity.conidExchange"), else "".
     */
    public static String getSymbolString(Intent intent) {
        String symbol = intent.getStringExtra("cylerel.activity.symbol");
        String conidEx = intent.getStringExtra("cylerel.activity.conidExchange");
        if (BaseUtils.isNull(symbol) && conidEx != null) {
            symbol = Control.instance().getRecord(conidEx).underlying();
        }
        return symbol == null ? "" : symbol;
    }

    /** Touches on the expander views (above and below; either may be null) reach the view too. */
    public static void increaseClickableArea(View view, View top, View bottom) {
        for (View expander : new View[] {top, bottom}) {
            if (expander != null) {
                expander.setOnTouchListener((v, event) -> {
                    MotionEvent copy = MotionEvent.obtain(event);
                    copy.setLocation(event.getX(), view.getHeight() / 2f);
                    boolean handled = view.dispatchTouchEvent(copy);
                    copy.recycle();
                    return handled;
                });
            }
        }
    }

    /** Shrinks the paint's text size until the text fits the width. */
    public static void adjustText(android.text.TextPaint paint, String text, int width) {
        while (paint.getTextSize() > 1 && paint.measureText(text) > width) {
            paint.setTextSize(paint.getTextSize() - 1);
        }
    }

    /**
     * The exchange to show with the record's contract; a US overnight trading record shows
     * overnight trading instead.
     */
    public static CharSequence getExchangeForDisplayWithOvernightTrading(Context context, Record record) {
        return record != null && record.usOvernightTrading() ? L.getString(R.string.OVERNIGHT_TRADING) : getExchangeForDisplay(context, record);
    }

    /** Whether a combo's price is paid (debit) or received (credit), or neither. */
    public enum DebitCreditTip {
        NONE,
        DEBIT,
        CREDIT
    }

    /**
     * Buying a combo at a positive price pays it (debit), at a negative price receives it
     * (credit); selling is the other way round. A zero price is neither.
     */
    public static DebitCreditTip getDebitOrCreditTip(char side, Double price) {
        if (price == null || price == 0) {
            return DebitCreditTip.NONE;
        }
        final boolean pays = (side == 'S') == (price < 0);
        return pays ? DebitCreditTip.DEBIT : DebitCreditTip.CREDIT;
    }

    /** As openUrlIfPossible(Activity, url), from a view's context. */
    public static boolean openUrlIfPossible(Context context, String url) {
        if (BaseUtils.isNull(url)) {
            return false;
        }
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** A question with OK and Cancel buttons. */
    public static AlertDialog createOKCancelDialog(Context context, String message, Runnable onOk, Runnable onCancel) {
        return createOKCancelDialog(context, message, android.R.string.ok, android.R.string.cancel, onOk, onCancel);
    }

    /**
     * Makes a list inside a scrolling screen as tall as all its rows (and its dividers), so that
     * the screen scrolls instead of the list; no rows (or no adapter) gives no height.
     * @param withPadding whether the list's own padding is added
     */
    public static void updateTableHeight(android.widget.ListAdapter adapter, android.widget.ListView list, boolean withPadding) {
        if (list == null) {
            return;
        }
        int height = 0;
        final int count = adapter != null ? adapter.getCount() : 0;
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 0),
                list.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < count; i++) {
            final View row = adapter.getView(i, null, list);
            row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        if (count > 1) {
            height += list.getDividerHeight() * (count - 1);
        }
        if (withPadding) {
            height += list.getPaddingTop() + list.getPaddingBottom();
        }
        final android.view.ViewGroup.LayoutParams params = list.getLayoutParams();
        if (params != null) {
            params.height = height;
            list.setLayoutParams(params);
        }
    }

    /** Draws no lines between the list's rows. */
    public static void removeDivider(android.widget.ListView list) {
        list.setDivider(null);
        list.setDividerHeight(0);
    }

    /** Adds the separator when the text is not empty, so that what follows stands apart. */
    public static void addSeparatorIfNeeded(StringBuilder text, String separator) {
        if (text.length() > 0) {
            text.append(separator);
        }
    }

    /** The OK/Cancel question of the message (a string resource). */
    public static AlertDialog createOKCancelDialog(Context context, int messageId, Runnable onOk, Runnable onCancel) {
        return createOKCancelDialog(context, context.getString(messageId), android.R.string.ok, android.R.string.cancel, onOk, onCancel);
    }

    /** As visibleOrGone(View, boolean), with the arguments the other way round. */
    public static void visibleOrGone(boolean visible, View view) {
        visibleOrGone(view, visible);
    }

    /** Keeps the dialog's content hidden while the app is in the background (market data terms). */
    public static void setVDRComplianceBackgroundHiding(Dialog dialog) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /** The screen's density: pixels per dp. */
    public static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Adds to the offset the position of the child within mainParent, which holds it through the
     * parent and the parent's own parents.
     */
    public static void getDeepChildOffset(android.view.ViewGroup mainParent, android.view.ViewParent parent, View child,
                                          android.graphics.Point accumulatedOffset) {
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        if (parent != mainParent && parent instanceof View) {
            getDeepChildOffset(mainParent, parent.getParent(), (View) parent, accumulatedOffset);
        }
    }

    /** Asks whether to cancel all orders (of the account, when one is given); OK runs onOk. */
    public static AlertDialog createCancelAllOrdersDialog(Runnable onOk, Activity activity, account.Account account) {
        final String message = account != null ? L.getString(R.string.CANCEL_ALL_ORDERS_CONFIRM, account.accountOrAllocId())
                : L.getString(R.string.CANCEL_ALL_ORDERS_QUESTION);
        return createOKCancelDialog(activity, message, onOk, null);
    }

    public static AlertDialog createCancelAllOrdersDialog(Runnable onOk, Activity activity) {
        return createCancelAllOrdersDialog(onOk, activity, null);
    }

    /** An intent for the activity class that carries the extras. */
    public static Intent createIntentWithBundleExtras(Context context, Class<?> activityClass, Bundle extras) {
        return new Intent(context, activityClass).putExtras(extras);
    }

    /** The list shows the root's empty text while the adapter has no rows. */
    public static void bindEmptyView(View root, android.widget.ListView list, android.widget.Adapter adapter) {
        list.setEmptyView(root.findViewById(R.id.empty_list_view_text));
    }

    /** Strikes the text through (a cancelled order). */
    public static void setStrikethroughOn(TextView view) {
        view.setPaintFlags(view.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public static void setStrikethroughOff(TextView view) {
        view.setPaintFlags(view.getPaintFlags() & ~android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /** The text without its invisible formatting characters (direction marks and the like). */
    public static String removeUnicodeFormattingCharacters(String text) {
        return text == null ? "" : text.replaceAll("\\p{Cf}", "");
    }

    /** A bid or ask price as a price panel shows it; empty for none. */
    public static CharSequence createBidAskPrice(String price, int renderingHint) {
        return BaseUtils.notNull(price);
    }

    /** The contract's description, shortened the way its sec type shows it. */
    public static String getDescription(String description, String secType) {
        return utils.StringUtils.truncateDescription(secType, description);
    }

    /** Shows the text in a small popup under the view; a tap outside closes it. */
    public static void showTextInPopup(View anchor, String text) {
        final android.widget.TextView content = new android.widget.TextView(anchor.getContext());
        final int padding = convertDpToPx(8);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(0xFF303030);
        content.setTextColor(0xFFFFFFFF);
        content.setText(text);
        final android.widget.PopupWindow popup = new android.widget.PopupWindow(content,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }
}
