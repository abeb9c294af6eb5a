package cylerel.shared.activity.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import cylerel.shared.util.CompositeTouchDelegate;
import cylerel.shared.util.IDestroyable;

/**
 * Drop-down control driven by a controller. A button click opens at most one dialog at a time, a
 * selection dismisses it, and dismissal resets the container's selected state.
 */
public abstract class InlineControl
{
	public  interface IInlineControlController
	{
		View dropDownButton();
		View container();
		ViewGroup outerContentView(); //viewGroup owning the button
		Rect buttonExtendRect();
		boolean isVisible();
		void onDialogDisplaying(Dialog dlg); //is called when new dialog is set, but that dialog may not yet be visible, as in for context menus can be prepared before they are shown
		void onDialogDismissed();

		void openedDropdown();
		Activity context();
	}

	public final IInlineControlController m_controller;
	public CompositeTouchDelegate m_delegate = null;
	public Dialog m_displayingDialog;

	/**
	 * openedDropdown is notified even when a dialog is already showing and onUpDownClick opens
	 * nothing new.
	 */
	public final View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override public void onClick(View v) {
			onUpDownClick(v);
			m_controller.openedDropdown();
		}
	};
	public final DialogInterface.OnClickListener m_spinnerListener;

	public InlineControl(IInlineControlController controller) {
		m_controller = controller;

		// m_controller must be assigned first, because dropDownButton() reads it. Only
		// m_onClickListener is attached here, and field initialization has already set it.
		startListenDropdownClick();

		m_spinnerListener = new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before the subclass handles the selected index.
				dismissDialog();
				onSpinnerClick(which);
			}
		};

	}

	public View dropDownButton() { return m_controller.dropDownButton(); }

	public void startListenDropdownClick() {
		if( dropDownButton() != null ) {
			dropDownButton().setOnClickListener( m_onClickListener );
		}
	}

	public void dismissDialog() {
		if (m_displayingDialog != null) {
			m_displayingDialog.dismiss();
			m_displayingDialog = null;
		}
		m_displayingDialog = null;
	}

	public void registerForClick(View v) {
		v.setOnClickListener( m_onClickListener );
	}

	public void unRegisterForClick(View v) {
		if (v != null) {
			v.setOnClickListener(null);
			v.setClickable(false);
		}
	}

	public void applyVisibility(boolean show) {
		if( dropDownButton() != null ) {
			dropDownButton().setOnClickListener( show ? m_onClickListener : null );
		}
	}

	/**
	 * Returns null and leaves the delegates untouched if there is no button, or if the controller
	 * reports invisible and the container is not VISIBLE. Otherwise the delegate is created once
	 * on the button's parent and refilled on every call.
	 */
	public CompositeTouchDelegate configureCompositeDelegateIfNeeded() {
		View btn = dropDownButton();
		if ( btn == null || !(m_controller.isVisible() || m_controller.container().getVisibility() == View.VISIBLE) ) {
			return null;
		}

		View btnContainer = (View) btn.getParent();

		// prepare Touch Delegate
		if (m_delegate != null) {
			m_delegate.clear(); // clear to re-initialize all delegates, even if container stays the same but elements appear.
		} else if (btnContainer != null) {
			m_delegate = new CompositeTouchDelegate(btnContainer); // init on first usage.
			btnContainer.setTouchDelegate(m_delegate);
		}

		// With no extend rect the delegate stays empty after clear(), so the button keeps only its
		// own hit area.
		Rect extendRectAndContainerDelegate = m_controller.buttonExtendRect();
		if (extendRectAndContainerDelegate != null) {
			if (m_delegate != null) {
				m_delegate.addDelegate(btn, extendRectAndContainerDelegate); // add delegate to extend the hit rectangle
			}
		}
		return m_delegate;
	}

	/**
	 * Handler for onClick event of the button, that initiates the Dropdown itself (aka 'icon').
	 */
	public void onUpDownClick(View v) {
		if (m_displayingDialog != null) {
			return; //already displaying something?
		}
		showDropDownDialog(m_controller.context(), v);
	}

	/**
	 * dlg must be non-null, and its dismiss listener is replaced. The listener is set before the
	 * container is marked selected, so dismissal undoes the selection and notifies the controller.
	 */
	public void setDisplayingDialog(Dialog dlg) {
		m_displayingDialog = dlg;
		m_displayingDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override public void onDismiss(DialogInterface d) {
				if (d instanceof IDestroyable) { // release resources held by destroyable dialogs
					((IDestroyable) d).destroy();
				}
				// Clearing this reference is what lets the next button click open a new dialog.
				m_displayingDialog = null;
				m_controller.container().setSelected(false);
				m_controller.onDialogDismissed();
			}
		} );
		m_controller.container().setSelected(true);
		m_controller.onDialogDisplaying(m_displayingDialog);
	}

	public abstract void showDropDownDialog(final Activity activity, View parentView);

	public abstract void onSpinnerClick(int which);

	public Dialog displayingDialog() {return m_displayingDialog;}
}
