/*
 * Callback that receives two strings together in one call.
 */
package pk.meltatec.callbacks;

public interface StringPairListener {

    void onStringPair(String first, String second);
}
