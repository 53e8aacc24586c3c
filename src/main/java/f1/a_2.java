package f1;

public class a_2<R> implements b_2<R> {
    /**
     * Shared instances; a_3 declares no members, so one object can serve every type argument.
     */
    public static final a_2<?> a = new a_2<>();
    public static final c_2<?> b = new a_3<>();

    public static class a_3<R> implements c_2<R> {
    }
}
