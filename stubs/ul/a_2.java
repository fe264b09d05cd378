// Stands in for the Flutter engine: a plug-in that is told of the host activity.
package ul;

public interface a_2 {

    void onAttachedToActivity(c_2 binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(c_2 binding);

    void onDetachedFromActivity();
}
