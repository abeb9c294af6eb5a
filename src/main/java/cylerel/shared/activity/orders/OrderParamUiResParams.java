/*
 * Holds the settings an order parameter item needs to build its UI: the activity, container view,
 * resource ids, backing data, change callback and content provider. Each setter stores its value
 * and returns the same instance, so callers fill it with one chained expression, as
 * OrderParameterSwitch does, and pass the result to a constructor. Each getter returns the stored
 * field unchanged. The fields are also public, so code can read or write them directly without the
 * accessors.
 */
package cylerel.shared.activity.orders;

import android.app.Activity;
import android.view.View;

import java.util.List;

public class OrderParamUiResParams {

    public Activity m_ctx;

    /**
     * Each resource id starts as Integer.MAX_VALUE and keeps that value until its setter is
     * called, so a chain that skips an id leaves this value behind for the reader.
     */
    public int m_editorId = Integer.MAX_VALUE;
    public int m_labelId = Integer.MAX_VALUE;
    public int m_dropDownResId = Integer.MAX_VALUE;
    public int m_dropDownLabelId = Integer.MAX_VALUE;
    public int m_plusBtnResId = Integer.MAX_VALUE;
    public int m_minusBtnResId = Integer.MAX_VALUE;

    public View m_container;
    public AOrderParamItem.OrderChangeCallback m_callback;

    /**
     * A raw List stored by reference: the setter keeps the caller's list object, and later changes
     * to that list are visible through data().
     */
    public List m_data;
    /**
     * Defaults to false, so privacy mode support stays on unless a caller sets this explicitly.
     */
    public boolean m_disablePrivacyModeSupport;

    /**
     * Stored with the other settings, but not set in the OrderParameterSwitch chain, so it can
     * stay null there.
     */
    public IActivityAndContentViewProvider m_provider;

    public Activity activity() {
        return m_ctx;
    }

    public OrderParamUiResParams activity(final Activity ctx) {
        this.m_ctx = ctx;
        return this;
    }

    public AOrderParamItem.OrderChangeCallback callback() {
        return this.m_callback;
    }

    public OrderParamUiResParams callback(final AOrderParamItem.OrderChangeCallback callback) {
        this.m_callback = callback;
        return this;
    }

    public View container() {
        return m_container;
    }

    public OrderParamUiResParams container(final View container) {
        this.m_container = container;
        return this;
    }

    public OrderParamUiResParams data(final List data) {
        this.m_data = data;
        return this;
    }

    public List data() {
        return m_data;
    }

    public OrderParamUiResParams disablePrivacyModeSupport(final boolean disablePrivacyModesupport) {
        this.m_disablePrivacyModeSupport = disablePrivacyModesupport;
        return this;
    }

    public boolean disablePrivacyModeSupport() {
        return m_disablePrivacyModeSupport;
    }

    public int dropDownLabelId() {
        return this.m_dropDownLabelId;
    }

    public OrderParamUiResParams dropDownLabelId(final int dropDownLabelId) {
        this.m_dropDownLabelId = dropDownLabelId;
        return this;
    }

    public int dropDownResId() {
        return m_dropDownResId;
    }

    public OrderParamUiResParams dropDownResId(final int dropDownResId) {
        this.m_dropDownResId = dropDownResId;
        return this;
    }

    public int editorId() {
        return m_editorId;
    }

    public OrderParamUiResParams editorId(final int editorId) {
        this.m_editorId = editorId;
        return this;
    }

    public int labelId() {
        return m_labelId;
    }

    public OrderParamUiResParams labelId(final int labelId) {
        this.m_labelId = labelId;
        return this;
    }

    public int minusBtnResId() {
        return this.m_minusBtnResId;
    }

    public OrderParamUiResParams minusBtnResId(final int minusBtnResId) {
        this.m_minusBtnResId = minusBtnResId;
        return this;
    }

    public int plusBtnResId() {
        return this.m_plusBtnResId;
    }

    public OrderParamUiResParams plusBtnResId(int plusBtnResId) {
        this.m_plusBtnResId = plusBtnResId;
        return this;
    }

    public IActivityAndContentViewProvider provider() {
        return m_provider;
    }

    public OrderParamUiResParams provider(final IActivityAndContentViewProvider provider) {
        this.m_provider = provider;
        return this;
    }
}
