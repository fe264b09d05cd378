// Stands in for the Flutter engine: an event channel.
package cm;

public class f_2 {

    private final cm.c_2 messenger;
    private final String name;

    public f_2(cm.c_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the stream handler (null removes it). */
    public void d(d_2 handler) {
        if (handler == null) {
            messenger.streamHandlers.remove(name);
        } else {
            messenger.streamHandlers.put(name, handler);
        }
    }

    /** The event sink. */
    public interface b_2 {
        void success(Object event);
    }

    /** The stream handler: {@code b} listen, {@code a} cancel. */
    public interface d_2 {
        void b(Object arguments, b_2 events);

        void a(Object arguments);
    }
}
