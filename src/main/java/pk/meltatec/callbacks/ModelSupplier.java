/*
 * Supplies a MediaPaths model through a single getter method.
 */
package pk.meltatec.callbacks;

import pk.meltatec.models.MediaPaths;

public interface ModelSupplier {

    MediaPaths getModel();
}
