package pk.meltatec.sync.database;

/**
 * Holds a name so entity equals() methods can compare it with their own names; the mirror of
 * IdWrapper.
 */
public class NameWrapper {
    private String name;

    public NameWrapper(String name) {
        this.name = name;
    }

    public String getName() {
        // Never returns null; a missing name compares as an empty string.
        return (name == null) ? "" : name;
    }

    // Delegates to the other object, so entities can match a wrapped name
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof NameWrapper) {
            return getName().equals(((NameWrapper) obj).getName());
        }
        return obj.equals(this);
    }
}
