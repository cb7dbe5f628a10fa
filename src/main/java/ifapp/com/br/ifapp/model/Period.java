package ifapp.com.br.ifapp.model;

/**
 * One lesson of a day's timetable; the field names are the keys of the server's "period_set".
 */
public class Period {
    private String start;
    private String end;
    private String subject;
    private String teacher;

    /**
     * Times stay as text such as "07:30"; nothing here parses, checks or orders them.
     */
    public Period(String start, String end, String subject, String teacher) {
        this.start = start;
        this.end = end;
        this.subject = subject;
        this.teacher = teacher;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getSubject() {
        return subject;
    }

    public String getTeacher() {
        return teacher;
    }
}
