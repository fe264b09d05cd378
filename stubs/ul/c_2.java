// Stands in for the Flutter engine: the activity binding.
package ul;

import android.app.Activity;

public class c_2 {

    private final Activity activity;

    public c_2(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
