/* Stand-in for the host platform's language part of a cloud design metadata (.cldx); not the host's code. */
package kd.bos.metadata.devportal;

import kd.bos.metadata.DesignMetaL;

public class DesignCloudMetaL extends DesignMetaL {
}
