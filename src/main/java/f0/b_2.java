package f0;

import android.view.View;

public interface b_2 {
    /**
     * Same three ints as f0.a_2, with a View passed as the fourth argument.
     */
    void a(int first, int second, int third, View view);
}
