package unnamed;

import java.io.DataOutputStream;

/**
 * State written to the save record. It declares no checked exception, because the save action
 * calls it outside any try.
 */
public interface SaveData {
    /**
     * Any IOException from out has to be caught in here, because none may escape this method.
     */
    void save(DataOutputStream out);
}
