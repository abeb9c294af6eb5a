package cylerel.shared.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Base of the app's bottom-sheet dialogs that are built in code rather than as fragments. The
 * content sits in a frame inside the sheet, so the sheet is its parent's parent (which callers
 * hand to BottomSheetBehavior.from).
 */
public class TwsBottomSheetDialog extends BottomSheetDialog {
    public TwsBottomSheetDialog(Context context) {
        super(context);
    }

    @Override
    public void setContentView(View view) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(view);
        super.setContentView(frame);
    }
}
