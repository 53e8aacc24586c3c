// Stand-in for the XPopup library (not served here): the cancel listener of a popup.
package callback;

public interface CancelCallback {
    void onCancel();
}
