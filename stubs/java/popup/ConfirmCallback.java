// Stand-in for the XPopup library (not served here): the confirm listener of a popup.
package popup;

public interface ConfirmCallback {
    void onConfirm();
}
