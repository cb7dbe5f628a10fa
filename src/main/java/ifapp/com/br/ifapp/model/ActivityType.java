package ifapp.com.br.ifapp.model;

/**
 * A kind of activity; built from the server's JSON ("id", "name") or from the local table.
 */
public class ActivityType {
    private int id;
    private String name;

    /**
     * Name comes first, then id, as in Class.
     */
    public ActivityType(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
