/*
 * Contract for class storage: saving one or many, listing, clearing, and lookup or deletion by id.
 */
package ifapp.com.br.ifapp.helper;

import ifapp.com.br.ifapp.model.Class;

import java.util.List;

public interface IClassDAO {
    void save(Class classInstance);
    List<Class> list();
    void saveMany(List<Class> classes);
    void clear();
    Class get(int id);
    void delete(int pk);
}
