/*
 * Contract for the weekly timetable: saving a whole grade, reading it back, reading one day,
 * clearing.
 */
package ifapp.com.br.ifapp.helper;

import ifapp.com.br.ifapp.model.Day;
import ifapp.com.br.ifapp.model.Grade;

public interface IGradeDAO {
    void save(Grade grade);
    Grade get();
    Day getDay(String weekDay);
    void clear();
}
