/* Stand-in for the host platform's app template; not the host's code. */
package kd.bos.metadata.devportal;

public class AppTemplate {
    public AppMetadata CreateBlankAppMetadata() {
        return new AppMetadata();
    }
}
