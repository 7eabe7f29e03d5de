/* Stand-in for the android-wheel library's date adapter add-on (kankan.wheel.widget.StringWheelAdapter), which is not served here: only the members that the app calls. */
package kankan.wheel.widget;

import java.util.List;

/** The labels of the first length DateObjects of a list. */
public class StringWheelAdapter implements WheelAdapter {

    private final List<DateObject> list;
    private final int length;

    public StringWheelAdapter(List<DateObject> list, int length) {
        this.list = list;
        this.length = length;
    }

    @Override
    public int getItemsCount() {
        return Math.min(length, list.size());
    }

    @Override
    public String getItem(int index) {
        return index >= 0 && index < getItemsCount() ? list.get(index).listItem : null;
    }

    @Override
    public int getMaximumLength() {
        int max = 0;
        for (int i = 0; i < getItemsCount(); i++)
            max = Math.max(max, list.get(i).listItem.length());
        return max;
    }
}
