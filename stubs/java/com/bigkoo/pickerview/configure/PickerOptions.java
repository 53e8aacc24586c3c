// Stand-in for the Android-PickerView library (not served here): the settings of an options
// picker popup (OptionsPickerView), filled in by the screens before they build one.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

public class PickerOptions {
    /** Picker kind given to the constructor (1: options picker). */
    public final int type;
    /** Called on submit with the three selected positions and the view the popup was shown for. */
    public OnOptionsSelectListener optionsSelectListener;
    /** Labels drawn after the items of wheels 1..3. */
    public String label1 = "", label2 = "", label3 = "";
    /** Selected positions of wheels 1..3. */
    public int option1, option2, option3;
    /** The view group the popup is added to (the activity's content view). */
    public ViewGroup decorView;
    public Context context;
    /** Title text. */
    public String textContentTitle = "";
    /** Colours: submit text, cancel text, title text, selected item, other items. */
    public int textColorConfirm = 0xFF057DFF, textColorCancel = 0xFF057DFF, textColorTitle = 0xFF000000,
            textColorCenter = 0xFF2A2A2A, textColorOut = 0xFFA8A8A8;
    /** Item text size in sp. */
    public int textSizeContent = 18;
    /** Colours: wheel dividers, popup background, the dimmed area around it. */
    public int dividerColor = 0xFFD5D5D5, bgColorWheel = 0xFFFFFFFF, outSideColor = 0x60000000;
    /** Cyclic wheels and dialog mode: kept, not supported here (wheels end, the popup sits over decorView). */
    public boolean cyclic, isDialog;

    public PickerOptions(int type) {
        this.type = type;
    }
}
