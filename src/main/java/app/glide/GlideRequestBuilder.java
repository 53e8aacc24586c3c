/*
 * Empty final subclass of Glide's TransitionOptions that names itself as the self type, so
 * inherited chaining calls return it.
 */
package app.glide;

public final class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.TransitionOptions<app.glide.GlideRequestBuilder<TranscodeType>, TranscodeType>
{
}
