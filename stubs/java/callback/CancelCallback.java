// Stand-in for the XPopup library (not served here): the cancel listener of a popup
// (also named v2.a_2 and popup.CancelCallback by the app).
package callback;

public interface CancelCallback {
    void onCancel();
}
