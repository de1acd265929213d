/*
 * Supplies a JobSearchParams model through a single getter method.
 */
package pk.meltatec.callbacks;

import pk.meltatec.models.JobSearchParams;

public interface ModelProvider {

    JobSearchParams getModel();
}
