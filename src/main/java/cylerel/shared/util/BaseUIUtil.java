package cylerel.shared.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.connection.util.BaseUtils;

import cylerel.shared.R;
import cylerel.shared.interfaces.SharedFactory;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

/**
 * UI helpers shared by all screens: visibility, theme colours, dialogs, keyboard, UI thread.
 */
public final class BaseUIUtil {

    private static final Handler s_uiHandler = new Handler(Looper.getMainLooper());
    private static final Set<String> s_secrets = new CopyOnWriteArraySet<>();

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
}
