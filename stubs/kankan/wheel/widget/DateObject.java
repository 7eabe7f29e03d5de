/* Stand-in for the android-wheel library's date item add-on (kankan.wheel.widget.DateObject), which is not served here: only the members that the app calls. */
package kankan.wheel.widget;

/**
 * One item of a date wheel, with its label in listItem: (month, -1, 1) a month, wrapped into
 * 1..12, "5月"; (-1, day, 0) a day, wrapped into 1..31, "8日"; (year, 1) "2019年";
 * (quarter, 2) "2季度".
 */
public class DateObject {

    public String listItem;
    private int year = -1;
    private int month = -1;
    private int day = -1;

    public DateObject(int month, int day, int flag) {
        if (flag == 1) {
            this.month = (month - 1) % 12 + 1;
            listItem = this.month + "月";
        } else {
            this.day = (day - 1) % 31 + 1;
            listItem = this.day + "日";
        }
    }

    public DateObject(int value, int flag) {
        if (flag == 2) {
            listItem = value + "季度";
        } else {
            year = value;
            listItem = value + "年";
        }
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
