/*
 * Builds and runs a settings screen for FYI notification types. The screen has a
 * push-notifications row, then one section per FYI configuration; each section has an on/off
 * switch and a range slider for each valid property. restore() rebuilds every row from an
 * FYIConfigurationData. applyDataToView() then copies model values into the widgets, and
 * scrapeDataFromView() copies widget state back into the model and saves the viewport into a
 * Bundle. Moving any slider switches its section on, marks the data changed and notifies the
 * overlay. Sections carrying an SSO action open a browser login instead of toggling.
 */
package cylerel.shared.fyi;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.connection.util.BaseUtils;

import control.AllowedFeatures;

import feature.fyi.lib.configuration.FYIConfiguration;
import feature.fyi.lib.configuration.FYIPropertyBounds;
import feature.fyi.lib.configuration.FYIPropertyType;
import feature.fyi.lib.model.FYIType;

import cylerel.shared.R;
import cylerel.shared.fyi.FyiSettingsSubscriptionLogic.FYIConfigurationData;
import cylerel.shared.fyi.FyiSettingsSubscriptionLogic.FYIPropertyData;
import cylerel.shared.fyi.FyiSettingsSubscriptionLogic.FYISectionData;
import cylerel.shared.gcm.GcmAvailability;
import cylerel.shared.gcm.GcmRegistrationService;
import cylerel.shared.persistent.IUserPersistentStorage;
import cylerel.shared.persistent.UserPersistentStorage;
import cylerel.shared.ssoserver.AssoAuthenticator;
import cylerel.shared.ui.component.RangeSeekBar;
import cylerel.shared.ui.component.RangeSeekBarFloat;
import cylerel.shared.util.BaseUIUtil;
import cylerel.shared.util.ViewPortRestoreLogic;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ssoserver.SsoAction;

import utils.NumberUtils;
import utils.S;

public class FyiSettingsAdapter {
    /**
     * Holds one BaseFyiSettingAdapter per displayed section, stored untyped so every loop casts;
     * cleared and refilled by each restore() call.
     */
    public final List m_adapters = new ArrayList();
    /**
     * Stays null until restore() runs, which is why onPushContainerClick() checks it before
     * notifying.
     */
    public FYIConfigurationData m_data;
    public final TextView m_pushNotificationsUnavailableMessage;
    public final TextView m_pushNotificationsUnavailableQuestion;
    public final TextView m_pushNotificationsUnavailableReason;
    public final SwitchCompat m_pushNotificationsSwitch;
    public final View m_pushNotificationsContainer;
    public final ViewPortRestoreLogic m_viewPortRestoreLogic;
    public final FyiSettingsOverlay m_overlay;
    public final IFyiSettingsProvider m_provider;

    /**
     * The layout reached through the provider must contain every id used here; the message,
     * question and reason views are looked up under the scroll view, the switch, container and
     * overlay through the provider.
     */
    public FyiSettingsAdapter(IFyiSettingsProvider provider, int pushNotificationsLayoutId) {
        m_provider = provider;
        View view = m_provider.findViewById(R.id.scroll);
        m_viewPortRestoreLogic = new ViewPortRestoreLogic(view);
        ViewStub vs = (ViewStub) provider.findViewById(R.id.fyi_settings_push_notifications_stub);
        vs.setLayoutResource(pushNotificationsLayoutId);
        // Inflating replaces the stub with the chosen layout, so this must run before the
        // push-notification views below are looked up, otherwise they would not yet exist in the
        // hierarchy.
        vs.inflate();
        m_pushNotificationsContainer = m_provider.findViewById(R.id.fyi_settings_push_notifications);
        m_pushNotificationsUnavailableMessage = view.findViewById(R.id.fyi_settings_push_notifications_unavailable);
        m_pushNotificationsUnavailableQuestion = (TextView) view.findViewById(R.id.fyi_settings_push_notifications_unavailable_question);
        m_pushNotificationsUnavailableReason = (TextView) view.findViewById(R.id.fyi_settings_push_notifications_unavailable_reason);
        m_pushNotificationsSwitch = (SwitchCompat) m_provider.findViewById(R.id.fyi_settings_push_notifications_switch);
        m_overlay = (FyiSettingsOverlay) m_provider.findViewById(R.id.fyi_settings_overlay);
    }

    /**
     * A SwitchCompat toggles itself on click, so this listener only persists the new state.
     */
    public final View.OnClickListener m_pushNotificationsSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onPushContainerClick();
        }
    };
    /**
     * Clicks on the surrounding row must toggle the switch by hand; they are ignored while the
     * switch is disabled, which setupPushNotificationsRow() does when push is unavailable.
     */
    public final View.OnClickListener m_pushNotificationsContainerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_pushNotificationsSwitch.isEnabled()) {
                m_pushNotificationsSwitch.setChecked(!m_pushNotificationsSwitch.isChecked());
                onPushContainerClick();
            }
        }
    };
    /**
     * Draws the accent-coloured press effect on the question text through BaseUIUtil.
     */
    public final View.OnTouchListener m_clickEffectListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            BaseUIUtil.performOnClickEffect(v, event, BaseUIUtil.getColorFromTheme(v, R.attr.colorAccent));
            return true;
        }
    };
    /**
     * Flips a flag kept by the provider, so the choice survives later calls to
     * setupGcmUnavailabilityInfo(). The reason text is refreshed from the current availability,
     * and the reason is shown only when push is unavailable and the flag is now true; for example,
     * with the flag false and push unavailable, one click makes the reason visible and a second
     * hides it.
     */
    public final View.OnClickListener m_questionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final boolean show = !m_provider.showGcmUnavailabilityReason();
            m_provider.showGcmUnavailabilityReason(show);
            GcmAvailability gcmAvailability = GcmRegistrationService.gcmAvailability();
            m_pushNotificationsUnavailableReason.setText(gcmAvailability.reason());
            if (!gcmAvailability.available() && show) {
                m_pushNotificationsUnavailableReason.setVisibility(View.VISIBLE);
            } else {
                m_pushNotificationsUnavailableReason.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Storage may be absent, in which case the preference is not saved and only the model, if
     * loaded, is told that the push status changed.
     */
    public final void onPushContainerClick() {
        IUserPersistentStorage pst = UserPersistentStorage.instance();
        if (pst != null) {
            pst.pushNotificationsEnabled(m_pushNotificationsSwitch.isChecked());
        }
        if (m_data != null)
            m_data.pushNotificationsStatusChanged();
    }

    /**
     * Clearing the container and the adapter list first means repeated calls rebuild rather than
     * duplicate rows; the push row is set up even when configurationData is null, and then no
     * sections are added.
     */
    public void restore(final FYIConfigurationData configurationData, final Bundle savedInstanceState) {
        S.log("FyiSettingsAdapter.restore() data=" + configurationData);
        m_data = configurationData;
        ViewGroup container = (ViewGroup) m_provider.findViewById(R.id.container);
        container.removeAllViews();
        m_adapters.clear();
        setupPushNotificationsRow();
        if (configurationData != null) {
            // A single listener is shared by every slider of every section: it marks the whole
            // configuration changed and forwards the slider and its formatted value to the
            // overlay.
            final OnChangedListener listener = new OnChangedListener() {
                @Override public void onChanged(RangeSeekBar rsb, String value) {
                    configurationData.changed();
                    m_overlay.onSeekBarChanged(rsb, value);
                }
            };
            for (final FYIConfiguration fyiConfig : configurationData.fyiAllConfigs()) {
                S.log(" next fyiConfig: " + toString(fyiConfig));
                // This loop only logs each property's bounds; the sliders themselves are built
                // inside BaseFyiSettingAdapter.
                for (Map.Entry<FYIPropertyType, FYIPropertyBounds> entry : fyiConfig.propertyBounds().entrySet()) {
                    final FYIPropertyType key = entry.getKey();
                    final FYIPropertyBounds value = entry.getValue();
                    S.log("  key: " + toString(key) + ";  value=" + toString(value));
                }
                // The configuration data must hold a section for every configuration's type code,
                // because sectionData is dereferenced here and in the adapter constructor.
                FYISectionData sectionData = configurationData.get(fyiConfig.type().code());
                // In a cnBuild, any section that has an SSO action is skipped, so it gets no row
                // and no adapter.
                if (AllowedFeatures.cnBuild() && !BaseUtils.isNull(sectionData.ssoAction()))
                    continue;

                // Goes through createAdapter() so a subclass can supply its own section adapter.
                final BaseFyiSettingAdapter baseFyiSettingAdapter = createAdapter(fyiConfig,
                        configurationData, sectionData, container, listener, m_provider);
                m_adapters.add(baseFyiSettingAdapter);
            }
        }
        // Posted to the container so the viewport restore runs later on the UI thread, after the
        // rows added above are in the view hierarchy.
        container.post(new Runnable() { @Override public void run() {
            m_viewPortRestoreLogic.restore(savedInstanceState);
        }});
    }

    /**
     * Default section factory; the provider argument is unused here and exists for overriding
     * subclasses.
     */
    public BaseFyiSettingAdapter createAdapter(FYIConfiguration fyiConfig, FYIConfigurationData configurationData, FYISectionData sectionData, ViewGroup container, OnChangedListener listener, IFyiSettingsProvider provider) {
        return new BaseFyiSettingAdapter(fyiConfig, configurationData, sectionData, container, listener);
    }

    /**
     * Pushes model values into every section's widgets; only meaningful after restore() has
     * created the adapters.
     */
    public void applyDataToView() {
        for (Object a : m_adapters) {
            ((BaseFyiSettingAdapter) a).applyDataToView();
        }
    }

    /**
     * Writes every section's widget state back into the model, then stores the viewport state in
     * outState.
     */
    public void scrapeDataFromView(Bundle outState) {
        for (Object a : m_adapters) {
            ((BaseFyiSettingAdapter) a).scrapeDataFromView();
        }
        m_viewPortRestoreLogic.save(outState);
    }

    public void setupPushNotificationsRow() {
        setupPushNotificationsRow(GcmRegistrationService.gcmAvailability());

    }
    /**
     * The switch ends up checked only when push is available and the stored preference is on;
     * otherwise it is unchecked. It is disabled when push is unavailable. Listeners are reattached
     * on every call, replacing any earlier ones.
     */
    public void setupPushNotificationsRow(GcmAvailability gcmAvailability) {
        final boolean available = gcmAvailability.available();
        if (available) {
            final IUserPersistentStorage pst = UserPersistentStorage.instance();
            if (pst != null && pst.pushNotificationsEnabled()) {
                m_pushNotificationsSwitch.setChecked(true);
            } else {
                m_pushNotificationsSwitch.setChecked(false);
            }
        } else {
            m_pushNotificationsSwitch.setChecked(false);
        }
        m_pushNotificationsSwitch.setEnabled(available);
        m_pushNotificationsSwitch.setOnClickListener(m_pushNotificationsSwitchListener);
        m_pushNotificationsContainer.setOnClickListener(m_pushNotificationsContainerListener);
        setupGcmUnavailabilityInfo(gcmAvailability);
    }

    /**
     * With push available, all three texts are hidden. When unavailable, the message and question
     * show, and the reason shows only if the provider's flag is set.
     */
    public final void setupGcmUnavailabilityInfo(GcmAvailability gcmAvailability) {
        final int unavailableInfoVisibility = gcmAvailability.available() ? View.GONE : View.VISIBLE;
        final int unavailableReasonVisibility = gcmAvailability.available() || !m_provider.showGcmUnavailabilityReason() ? View.GONE : View.VISIBLE;
        m_pushNotificationsUnavailableMessage.setVisibility(unavailableInfoVisibility);
        m_pushNotificationsUnavailableQuestion.setVisibility(unavailableInfoVisibility);
        m_pushNotificationsUnavailableReason.setVisibility(unavailableReasonVisibility);
        m_pushNotificationsUnavailableReason.setText(gcmAvailability.reason());
        m_pushNotificationsUnavailableQuestion.setOnTouchListener(m_clickEffectListener);
        m_pushNotificationsUnavailableQuestion.setOnClickListener(m_questionListener);
        m_pushNotificationsUnavailableReason.setOnClickListener(m_questionListener);
    }

    /**
     * These formatters serve only the log lines written during restore().
     */
    public static String toString(FYIPropertyBounds value) {
        return "FYIPropertyBounds[" + "encode=" + value.encode() + "]";
    }
    public static String toString(FYIConfiguration value) {
        return "FYIConfiguration[enabled=" + value.enabled() + ", type=" + toString(value.type()) + "]";
    }
    public static String toString(FYIType value) {
        return "FYIType[name=" + value.name() + ", code=" + value.code() + "]";
    }
    public static String toString(FYIPropertyType value) {
        return "FYIPropertyType[name=" + value.name() + ", code=" + value.code() + "]";
    }

    /**
     * Splits on the first pipe only. For example, "X|a,b" gives action "X" with parameters
     * {serviceID1=a, serviceID2=b}, while "X|a|b" keeps "a|b" as a single parameter. The login
     * type "AM.LOGIN" and the flag true are passed unchanged to every SsoAction built here.
     */
    public static SsoAction createFyiSsoAction(String ssoAction) {
        String[] partsAction = ssoAction.split("\\|",2);
        String action = partsAction[0];
        Map<String, String> actionMap = createParametersMap(partsAction);
        return new SsoAction(action, "AM.LOGIN", true, actionMap);
    }

    /**
     * Returns null when the string had no pipe. Parameters are numbered from 1 in their order; for
     * "X|" the split yields an empty second part, which becomes {serviceID1=""}.
     */
    public static Map<String, String> createParametersMap(String[] partsAction) {
        Map<String, String> actionMap = null;
        String[] actionPartsParams = partsAction.length > 1? partsAction[1].split(",") : null;
        // create parameters
        if (actionPartsParams != null && actionPartsParams.length > 0) {
            actionMap = new HashMap<>();
            int suffix = 1;
            for (String ssoParam : actionPartsParams) {
                actionMap.put("serviceID" + suffix, ssoParam);
                suffix++;
            }
        }
        return actionMap;
    }

    /**
     * Receives the slider that moved and the formatted value of its selected thumb.
     */
    public interface OnChangedListener {
        void onChanged(RangeSeekBar rsb, String value);
    }

    /**
     * Ties one two-thumb float slider to its "from" and "to" labels and formats their values.
     */
    public static class RangeSeekAdapter {
        public final NumberFormat m_formatter;
        public final RangeSeekBarFloat m_rangeSeek;
        public TextView m_fromValue;
        public TextView m_toValue;
        public final int m_primaryTextColor;
        public final int m_secondaryTextColor;

        public RangeSeekAdapter(View container, final OnChangedListener listener) {
            // Formats with NumberUtils.DEFAULT_LOCALE rather than the device locale; fraction
            // digits are fixed later by setMinMaxStep().
            m_formatter = NumberFormat.getInstance(NumberUtils.DEFAULT_LOCALE);
            m_rangeSeek = container.findViewById(R.id.range_seek);
            m_fromValue = container.findViewById(R.id.start_value);
            m_toValue = container.findViewById(R.id.end_value);
            m_primaryTextColor = BaseUIUtil.getColorFromTheme(m_toValue, R.attr.primary_text);
            m_secondaryTextColor = BaseUIUtil.getColorFromTheme(m_toValue, R.attr.secondary_text);
            // Makes the listener fire during drags, so the labels update live rather than only on
            // release.
            m_rangeSeek.notifyWhileDragging(true);
            m_rangeSeek.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Float>() {
                // Each change refreshes both labels, recolours them for the selected thumb, and
                // reports the selected thumb's formatted value upward.
                @Override public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Float minValue, Float maxValue) {
                    applyValue();

                    // Highlight the value field of the selected thumb; in RTL the thumbs are mirrored
                    Boolean leftThumbClicked = (Boolean) bar.getSelectedThumb();
                    boolean isInRtl = bar.isInRtl();
                    if (leftThumbClicked != null) {
                        // In RTL the left thumb maps to the "to" label; for example,
                        // leftThumbClicked true with isInRtl true selects m_toValue.
                        final TextView tvClicked = (leftThumbClicked && !isInRtl) || (!leftThumbClicked && isInRtl)? m_fromValue : m_toValue;
                        tvClicked.setTextColor(m_primaryTextColor);
                    } else {
                        // With no thumb selected, both labels lose their background and return to
                        // the secondary colour.
                        resetColors(m_fromValue);
                        resetColors(m_toValue);
                    }
                    // The selected value may be null, and formatValue() then returns null, so the
                    // listener can receive a null string.
                    Float value = (Float) bar.getSelectedThumbValue();
                    String fmtValue = formatValue(value);
                    listener.onChanged(bar, fmtValue);
                }

                public void resetColors(TextView view) {
                    view.setBackgroundDrawable(null);
                    view.setTextColor(m_secondaryTextColor);
                }
            });
        }
        public float getFrom() { return m_rangeSeek.getSelectedMinValue(); }
        public float getTo() { return m_rangeSeek.getSelectedMaxValue(); }
        public void setFrom(float val) { m_rangeSeek.setSelectedMinValue(val); }
        public void setTo(float val) { m_rangeSeek.setSelectedMaxValue(val); }
        /**
         * Reads both selected values from the slider and writes them, formatted, into the labels.
         */
        public void applyValue() {
            final Float from = m_rangeSeek.getSelectedMinValue();
            m_fromValue.setText(formatValue(from));
            final Float to = m_rangeSeek.getSelectedMaxValue();
            m_toValue.setText(formatValue(to));
        }

        public final String formatValue(Float value) {
            return value == null ? null : m_formatter.format(value);
        }
        /**
         * Minimum and maximum fraction digits are set equal, so with fractionDigits 2 the value
         * 1.5 is shown with exactly two decimals, using DEFAULT_LOCALE's separator.
         */
        public void setMinMaxStep(float min, float max, float step, int fractionDigits) {
            m_rangeSeek.setMinMax(min, max, step);
            m_formatter.setMinimumFractionDigits(fractionDigits);
            m_formatter.setMaximumFractionDigits(fractionDigits);
        }
    }

    /**
     * Builds and binds one section row: a header, a description, an on/off switch, a "new" badge
     * and one slider per valid property.
     */
    public static class BaseFyiSettingAdapter {
        public final List m_adapters = new ArrayList();
        public final FYIConfiguration m_fyiConfig;
        public final FYISectionData m_sectionData;
        public final FYIConfigurationData m_configurationData;
        public final SwitchCompat m_switchButton;
        public final TextView m_newBadge;

        public BaseFyiSettingAdapter(FYIConfiguration fyiConfig, FYIConfigurationData configurationData, FYISectionData sectionData, ViewGroup container, OnChangedListener listener) {
            m_fyiConfig = fyiConfig;
            m_sectionData = sectionData;
            m_configurationData = configurationData;
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            View view = inflater.inflate(sectionLayoutResource(), null);
            container.addView(view);
            if (m_sectionData.canDisable()) // only sections that can be disabled react to clicks on the row
                view.requireViewById(R.id.section).setOnClickListener(view0 -> onFyiSettingClick(view0.getContext(), false));
            m_switchButton = view.requireViewById(R.id.on_off);
            // When the section has an SSO action, the switch gets no listener and is not
            // clickable; the browser login is then reached only through the row click, which
            // exists only for sections that can be disabled.
            m_switchButton.setOnClickListener(!BaseUtils.isNotNull(m_sectionData.ssoAction()) ? (view0) -> onFyiSettingClick(view0.getContext(), true) : null);
            m_switchButton.setClickable(!BaseUtils.isNotNull(m_sectionData.ssoAction()));
            final String headerStr = m_fyiConfig.type().name();
            ((TextView) view.findViewById(R.id.header)).setText(headerStr);
            ((TextView) view.findViewById(R.id.description)).setText(m_fyiConfig.type().description());
            final ViewGroup container2 = (ViewGroup) view.findViewById(R.id.container);
            container2.removeAllViews();
            // Moving any slider in this section turns the section on, both in the switch and in
            // the model, before passing the change up.
            OnChangedListener rsaListener = (rsb, value) -> {
                m_switchButton.setChecked(true);
                m_sectionData.setOn(true);
                listener.onChanged(rsb, value);
            };
            m_newBadge = view.requireViewById(R.id.new_badge);
            // Properties with no data, or whose min equals max, get no slider.
            for (FYIPropertyType key : m_fyiConfig.propertyBounds().keySet()) {
                FYIPropertyData propertyData = m_sectionData.get(key.code());
                if (isValidPropertyData(propertyData)) {
                    m_adapters.add(new BaseFyiPropertyAdapter(key, propertyData, container2, rsaListener));
                }
            }
        }

        /**
         * A click from the switch arrives after the switch has already toggled itself, so only row
         * clicks toggle it here; both paths mark the configuration changed. The context parameter
         * is used only for opening the browser.
         */
        public final void onFyiSettingClick(Context view, boolean isFromSwitch) {
            if (BaseUtils.isNotNull(m_sectionData.ssoAction())) {
                AssoAuthenticator.openBrowser(view, createFyiSsoAction(m_sectionData.ssoAction()));
            } else {
                m_configurationData.changed();
                if (!isFromSwitch)
                    m_switchButton.setChecked(!m_switchButton.isChecked());
            }
        }

        /**
         * Compares floats exactly; for example, min 5 and max 5 leave no range to slide, so the
         * property is not shown.
         */
        public static boolean isValidPropertyData(FYIPropertyData propertyData) {
            return propertyData != null && propertyData.min() != propertyData.max();
        }

        /**
         * A section that cannot be disabled is always shown checked and with its switch disabled;
         * for example, canDisable false and isOn false still gives a checked switch.
         */
        public void applyDataToView() {
            final boolean isOn = m_sectionData.isOn();
            final boolean canDisable = m_sectionData.canDisable();
            S.log("BaseFyiSettingAdapter.applyDataToView(" + m_fyiConfig.type().name() + ") isOn=" + isOn + ", canDisable=" + canDisable);
            m_switchButton.setChecked(!canDisable || isOn);
            m_switchButton.setEnabled(canDisable);
            BaseUIUtil.visibleOrGone(m_newBadge, m_sectionData.showNewBadge());
            for (Object a : m_adapters) {
                ((BaseFyiPropertyAdapter) a).applyDataToView();
            }
        }

        /**
         * Because non-disableable sections are displayed checked, they are written back as on
         * here.
         */
        public void scrapeDataFromView() {
            final boolean isOn = m_switchButton.isChecked();
            S.log("BaseFyiSettingAdapter.scrapeDataFromView(" + m_fyiConfig.type().name() + ") isOn=" + isOn);
            m_sectionData.setOn(isOn);
            for (Object a : m_adapters) {
                ((BaseFyiPropertyAdapter) a).scrapeDataFromView();
            }
        }

        /**
         * Layout hook that subclasses can override to use a different section layout.
         */
        public int sectionLayoutResource() {
            return R.layout.fyi_setting;
        }
    }

    /**
     * Binds one property's range to a slider, clamping the stored active range to the bounds
     * captured at construction.
     */
    public static class BaseFyiPropertyAdapter {
        public final FYIPropertyType m_key;
        public final FYIPropertyData m_propertyData;
        public final float m_min;
        public final float m_max;
        public final RangeSeekAdapter m_rangeAdapter;

        public BaseFyiPropertyAdapter(FYIPropertyType key, FYIPropertyData propertyData, ViewGroup container, OnChangedListener listener) {
            m_key = key;
            m_propertyData = propertyData;
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            View propertyContainer = inflater.inflate(R.layout.fyi_property, null);
            container.addView(propertyContainer);
            final float min = m_propertyData.min();
            final float max = m_propertyData.max();
            final float step = m_propertyData.step();
            final int fractionDigits = m_propertyData.fractionDigits();
            final float activeMin = m_propertyData.activeMin();
            final float activeMax = m_propertyData.activeMax();
            S.log(" BaseFyiPropertyAdapter<" + m_key.code() + ">"
                    + " min=" + min + "; max=" + max + "; step=" + step + "; fractionDigits=" + fractionDigits);
            S.log("     activeMin=" + activeMin + "; activeMax=" + activeMax);
            // Bounds are captured once here; later changes to the property's min or max do not
            // affect the clamping in applyDataToView().
            m_min = min;
            m_max = max;
            m_rangeAdapter = new RangeSeekAdapter(propertyContainer, listener);
            m_rangeAdapter.setMinMaxStep(min, max, step, fractionDigits);
            // Labels at this point show the slider's initial positions; the stored active range is
            // applied only when applyDataToView() runs.
            m_rangeAdapter.applyValue();
            final String labelStr = m_key.name();
            ((TextView) propertyContainer.findViewById(R.id.label)).setText(labelStr);
        }

        public void applyDataToView() {
            float activeMin = m_propertyData.activeMin();
            float activeMax = m_propertyData.activeMax();
            final float min = m_propertyData.min();
            final float max = m_propertyData.max();
            final float step = m_propertyData.step();
            final int fractionDigits = m_propertyData.fractionDigits();
            S.log(" BaseFyiPropertyAdapter.applyDataToView(" + m_key.code() + " min=" + min + "; max=" + max + "; step=" + step + "; fractionDigits=" + fractionDigits);
            S.log("     activeMin=" + activeMin + "; activeMax=" + activeMax);
            // Out-of-range values are clamped and logged as errors; for example, with m_min 0 an
            // activeMin of -5 is shown as 0. Only the lower end is checked against m_min, and only
            // the upper end against m_max.
            if (activeMin < m_min) {
                S.err("   activeMin fixed from " + activeMin + " to " + m_min);
                activeMin = m_min;
            }
            if (activeMax > m_max) {
                S.err("  activeMax fixed from " + activeMax + " to " + m_max);
                activeMax = m_max;
            }
            m_rangeAdapter.setFrom(activeMin);
            m_rangeAdapter.setTo(activeMax);
            m_rangeAdapter.applyValue();
        }

        /**
         * Copies the slider positions back into the property, so a clamped value from
         * applyDataToView() is saved in its clamped form.
         */
        public void scrapeDataFromView() {
            final float activeMin = m_rangeAdapter.getFrom();
            final float activeMax = m_rangeAdapter.getTo();
            S.log(" BaseFyiPropertyAdapter.scrapeDataFromView(" + m_key.code() + ") from=" + activeMin + "; to=" + activeMax);
            m_propertyData.activeMin(activeMin);
            m_propertyData.activeMax(activeMax);
        }
    }
}
