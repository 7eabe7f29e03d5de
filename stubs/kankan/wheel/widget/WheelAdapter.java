/* Stand-in for the android-wheel library (kankan.wheel.widget), which is not served here: only the members that the app calls. */
package kankan.wheel.widget;

public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);

    int getMaximumLength();
}
