// Stands in for the Flutter engine: a method channel.
package cm;

public class l_2 {

    private final cm.c_2 messenger;
    private final String name;

    public l_2(cm.c_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Invokes {@code method} on the Dart side. */
    public void c(String method, Object arguments) {
        messenger.send(method + " " + arguments);
    }

    /** Sets the handler of Dart's calls (null removes it). */
    public void f(c_2 handler) {
        if (handler == null) {
            messenger.handlers.remove(name);
        } else {
            messenger.handlers.put(name, handler);
        }
    }

    public interface c_2 {
        void onMethodCall(k_2 call, d_2 result);
    }

    public interface d_2 {
        void success(Object result);

        void notImplemented();
    }
}
