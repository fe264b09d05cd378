// Stands in for the Flutter engine: the plug-in interface.
package tl;

import android.content.Context;

import cm.c_2;

public interface a_2 {

    void onAttachedToEngine(b_2 binding);

    void onDetachedFromEngine(b_2 binding);

    /** The engine binding: {@code a()} application context, {@code b()} binary messenger. */
    class b_2 {
        private final Context context;
        private final c_2 messenger;

        public b_2(Context context, c_2 messenger) {
            this.context = context;
            this.messenger = messenger;
        }

        public Context a() {
            return context;
        }

        public c_2 b() {
            return messenger;
        }
    }
}
