/* Stand-in for the android-wheel library (kankan.wheel.widget), which is not served here: only the members that the app calls. */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
