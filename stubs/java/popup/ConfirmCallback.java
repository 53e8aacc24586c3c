// Stand-in for the XPopup library (not served here): the confirm listener of a popup
// (also named v2.c_2, popuplistener.ConfirmCallback, callback.ConfirmCallback by the app).
package popup;

public interface ConfirmCallback {
    void onConfirm();
}
