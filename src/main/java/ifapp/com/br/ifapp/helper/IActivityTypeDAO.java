/*
 * Contract for activity type storage: lookup by id, saving one or many, updating and deleting by
 * id.
 */
package ifapp.com.br.ifapp.helper;

import ifapp.com.br.ifapp.model.ActivityType;

import java.util.List;

public interface IActivityTypeDAO {
    ActivityType get(int id);
    void save(ActivityType activityType);
    void saveMany(List<ActivityType> activityTypes);
    void update(ActivityType activityType);
    void delete(int pk);
}
