/*
 * Wraps a list of Day entries, each holding its own Period list.
 */
package ifapp.com.br.ifapp.model;

import java.util.List;

public class Grade {
    private List<Day> day_set;

    public Grade(List<Day> day_set) {
        this.day_set = day_set;
    }

    public List<Day> getDaySet() {
        return this.day_set;
    }
}
