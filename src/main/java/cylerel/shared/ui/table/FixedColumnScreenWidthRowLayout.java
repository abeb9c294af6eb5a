/*
 * FrameLayout subclass that adds no behavior; it only provides the constructor used for XML
 * inflation.
 */
package cylerel.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FixedColumnScreenWidthRowLayout  extends FrameLayout {

    public FixedColumnScreenWidthRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
