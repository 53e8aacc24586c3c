// Stand-in for the XPopup library (not served here): the input listener of a popup, given the
// text entered (also named v2.e_2 by the app).
package callback;

public interface PasswordSubmitCallback {
    void a(String text);
}
