package unnamed;

/**
 * Called before a notification channel is made. The build moved the API-26 channel calls out into
 * small classes (ChannelFactory); this one was left with nothing to do, so the call has no effect.
 */
public final class ChannelSetup {

    public static void prepare() {
    }
}
