package pk.meltatec.sync.database;

import com.google.gson.annotations.SerializedName;

/**
 * Entity mapped to table "DATABASE_SYNC_INFO".
 */
public class DatabaseSyncInfo {

    @SerializedName("id")
    private Long _id;
    @SerializedName("last_sync_time")
    private String last_sync_time;

    public DatabaseSyncInfo() {
    }

    public DatabaseSyncInfo(Long _id) {
        this._id = _id;
    }

    public DatabaseSyncInfo(Long _id, String last_sync_time) {
        this._id = _id;
        this.last_sync_time = last_sync_time;
    }

    public Long get_id() {
        // An unset id reads as -1, never null. The DAO leaves this -1 unbound, and getKey returns it
        // for an entity that was never saved.
        return _id == null ? -1 : _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getLast_sync_time() {
        return last_sync_time == null ? "" : last_sync_time;
    }

    public void setLast_sync_time(String last_sync_time) {
        this.last_sync_time = last_sync_time;
    }


    /**
     * Matches another DatabaseSyncInfo by _id, or an IdWrapper against the id as text. An unset id
     * compares as "-1".
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof IdWrapper) {
            return ((IdWrapper) o).getId().equals(get_id().toString());
        } else if (o instanceof DatabaseSyncInfo) {
            return this.get_id().equals(((DatabaseSyncInfo) o).get_id());
        } else {
            return super.equals(o);
        }
    }
}
