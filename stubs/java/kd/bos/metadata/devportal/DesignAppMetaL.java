/* Stand-in for the host platform's language part of an app design metadata (.appx); not the host's code. */
package kd.bos.metadata.devportal;

import kd.bos.metadata.DesignMetaL;

public class DesignAppMetaL extends DesignMetaL {
}
