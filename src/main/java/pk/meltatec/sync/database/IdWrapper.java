package pk.meltatec.sync.database;

/**
 * Holds an id as text so entity equals() methods can compare it with their own ids.
 */
public class IdWrapper {
    private String id;

    public IdWrapper(String id) {
        this.id = id;
    }

    public String getId() {
        // Never returns null; a missing id compares as an empty string.
        return (id == null) ? "" : id;
    }

    public IdWrapper setId(String id) {
        this.id = id;
        return this;
    }

    // Delegates to the other object, so entities can match a wrapped id
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj instanceof IdWrapper) return getId().equals(((IdWrapper) obj).getId());
        return obj.equals(this);
    }
}
