/*
 * Base for synced entities; toString(lan) ignores the language and returns toString().
 */
package pk.meltatec.sync.database;

public class SyncTable {


    public String toString(String lan) {
        return toString();
    }
}
