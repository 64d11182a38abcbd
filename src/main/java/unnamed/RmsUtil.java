package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Record store helpers for the single save store, and the flags of the map load that follows the
 * title menu.
 */
public final class RmsUtil {
    /** Continue was chosen: the map load reads the save record. */
    public static boolean loadRequested = false;
    /** New game: set on the title menu, cleared once the first map has loaded. */
    public static boolean newGameRequested = false;

    /**
     * True when the store exists and holds at least one record. Missing stores and errors give
     * false.
     */
    public static boolean hasRecord(String store) {
        // Listing first avoids opening a missing store; the list is null when no stores exist.
        String[] names = RecordStore.listRecordStores();
        if (names == null) {
            return false;
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(store)) {
                RecordStore rs = null;
                try {
                    rs = RecordStore.openRecordStore(store, false);
                    return rs.getNumRecords() > 0;
                } catch (Exception e) {
                    return false;
                } finally {
                    // Runs after the return value is computed, so the store is closed on every
                    // path.
                    close(rs);
                }
            }
        }
        return false;
    }

    /**
     * Record 1 of the store. A missing store or record gives an empty array, never null, so a
     * reader sees a short record instead of an exception.
     */
    public static byte[] readRecord(String store) {
        if (!hasRecord(store)) {
            return new byte[0];
        }
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(store, false);
            // The first record added to a store gets ID 1. A record with no data comes back as
            // null.
            byte[] data = rs.getRecord(1);
            return data == null ? new byte[0] : data;
        } catch (Exception e) {
            ImageUtil.log("readRecord " + store + ": " + e);
            return new byte[0];
        } finally {
            close(rs);
        }
    }

    static void close(RecordStore rs) {
        if (rs != null) {
            try {
                // Close errors are dropped, so a finally block never replaces the result.
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
