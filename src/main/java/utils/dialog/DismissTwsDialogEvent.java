/*
 * Immutable event that carries the integer result code of a dismissed dialog.
 */
package utils.dialog;

public final class DismissTwsDialogEvent {
    public final int resultCode;

    public DismissTwsDialogEvent(int resultCode) {
        this.resultCode = resultCode;
    }

    public final int getResultCode() {
        return resultCode;
    }
}
