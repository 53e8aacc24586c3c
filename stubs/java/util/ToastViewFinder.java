// Stand-in for the Toaster library (com.hjq.toast, not served here): finds the message TextView
// of a toast's view.
package util;

import android.view.View;
import android.widget.TextView;

import com.hjq.toast.config.IToast;

public final class ToastViewFinder {

    /**
     * The view itself when it is a TextView, else its child with id android.R.id.message; null
     * when there is none.
     */
    public static TextView findMessageView(IToast toast, View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        View messageView = view.findViewById(android.R.id.message);
        if (messageView instanceof TextView) {
            return (TextView) messageView;
        }
        return null;
    }
}
