package connection;

/**
 * Holds the Listener type that ServiceReference implements; it declares no calls.
 */
public class ConnectionManager {

    public interface Listener {
    }
}
