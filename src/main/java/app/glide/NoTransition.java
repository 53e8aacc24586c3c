package app.glide;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.TransitionFactory;

public class NoTransition<R> implements Transition<R> {
    /**
     * Shared instances; neither keeps any state, so one object can serve every type argument.
     */
    public static final NoTransition<?> NO_ANIMATION = new NoTransition<>();
    public static final TransitionFactory<?> NO_ANIMATION_FACTORY = new NoAnimationFactory<>();

    /** Shows the resource as it is. */
    @Override
    public boolean transition(R current, ViewAdapter adapter) {
        return false;
    }

    public static class NoAnimationFactory<R> implements TransitionFactory<R> {
        @SuppressWarnings("unchecked")
        @Override
        public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
            return (Transition<R>) NO_ANIMATION;
        }
    }
}
