/*
 * Contract with one no-argument dismiss method and no return value.
 */
package pk.meltatec.callbacks;

public interface Dismissable {

    void dismiss();
}
