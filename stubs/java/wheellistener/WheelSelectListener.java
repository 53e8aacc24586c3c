// Stand-in for the Android-PickerView library (not served here): told the index a WheelView
// settled on after the user scrolled or tapped it.
package wheellistener;

public interface WheelSelectListener {
    void onItemSelected(int index);
}
