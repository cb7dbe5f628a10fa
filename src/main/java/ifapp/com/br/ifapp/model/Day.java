/*
 * Pairs a weekday label with its list of Period entries, both set only at construction.
 */
package ifapp.com.br.ifapp.model;

import java.util.List;

public class Day {
    private String week_day;
    private List<Period> period_set;

    public Day(String week_day, List<Period> period_set) {
        this.week_day = week_day;
        this.period_set = period_set;
    }

    public String getWeekDay() {
        return week_day;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Period> getPeriodSet() {
        return period_set;
    }
}
