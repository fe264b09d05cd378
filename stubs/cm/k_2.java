// Stands in for the Flutter engine: one method call from Dart.
package cm;

import java.util.Map;

public final class k_2 {

    /** The method's name. */
    public final String a;
    /** Its arguments. */
    public final Object b;

    public k_2(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }

    /** One argument by key. */
    public Object a(String key) {
        return b instanceof Map ? ((Map<?, ?>) b).get(key) : null;
    }
}
