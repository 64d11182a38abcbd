package unnamed;

import java.io.DataInputStream;

/**
 * State restored from the save record. Each reader consumes exactly what its save wrote.
 */
public interface Loadable {
    /**
     * Records are read back in the order they were saved. A reader that takes more or fewer bytes
     * shifts every record after it.
     */
    void read(DataInputStream in);
}
