/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package pk.meltatec.seeker;

public interface SignInMarker {

}
