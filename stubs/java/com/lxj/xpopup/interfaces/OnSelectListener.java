// Stand-in for the XPopup library (not served here): the select listener of a list popup, given
// the position and text of the chosen row.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
