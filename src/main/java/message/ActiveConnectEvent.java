package message;

/**
 * Posted on "NeedActiveConnect" when the saved device could not be reached and the user has to
 * connect one by hand.
 */
public class ActiveConnectEvent {
    public int state;

    public ActiveConnectEvent(int state) {
        this.state = state;
    }
}
