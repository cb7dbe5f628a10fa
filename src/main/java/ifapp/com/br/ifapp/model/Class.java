package ifapp.com.br.ifapp.model;

/**
 * A school class; built from the server's JSON ("id", "name") or from the local table.
 */
public class Class {
    private int id;
    private String name;

    /**
     * Arguments are name, then id; the id is what the saved "class" preference holds.
     */
    public Class(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    //Spinners e o menu exibem a turma pelo nome
    @Override
    public String toString() {
        return name;
    }
}
