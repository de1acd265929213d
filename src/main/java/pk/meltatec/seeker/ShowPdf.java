/*
 * Empty HostActivity subclass; ShowCVActivity opens it with a "pdfPath" extra.
 */
package pk.meltatec.seeker;

public class ShowPdf extends HostActivity {

}
