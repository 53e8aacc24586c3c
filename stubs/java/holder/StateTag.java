// Stand-in for the StateLayout library (com.fingdo.statelayout, not served here): the tag of a
// state view (loading, empty, error), holding its message text.
package holder;

import android.widget.TextView;

public class StateTag {
    public final TextView textView;

    public StateTag(TextView textView) {
        this.textView = textView;
    }
}
