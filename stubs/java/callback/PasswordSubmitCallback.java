// Stand-in for the XPopup library (not served here): the input listener of a popup, given the
// text entered.
package callback;

public interface PasswordSubmitCallback {
    void onSubmit(String text);
}
