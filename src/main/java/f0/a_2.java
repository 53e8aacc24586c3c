package f0;

public interface a_2 {
    /**
     * Callback taking three ints; f0.b_2 takes the same three plus a View.
     */
    void onOptionsSelect(int first, int second, int third);
}
