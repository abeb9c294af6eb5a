/*
 * Drop-down order parameter for plain strings, where invalid text needs no conversion.
 */
package cylerel.shared.activity.orders;

import android.view.View;

import java.util.List;

public abstract class OrderParameterItemStringDropDown extends OrderParamItemDropDown {

    public OrderParameterItemStringDropDown(IActivityAndContentViewProvider provider, List list,
                                            View container, int editorId, int labelId, int dropDownResId, OrderChangeCallback callback) {
        super(provider, list, container, editorId, labelId, dropDownResId, callback);
    }

    /**
     * Returns the invalid input unchanged, for example "abc" stays "abc".
     */
    @Override public String createInvalid(String s) {
        return s;
    }
}
