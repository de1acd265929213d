/*
 * Contract with one no-argument refresh method and no return value.
 */
package pk.meltatec.callbacks;

public interface Refreshable {

    void refresh();
}
