// Stand-in for the XPopup library (not served here): the select listener of a list popup, given
// the position and text of the chosen row.
package v2;

public interface f_2 {
    void a(int position, String text);
}
