/* Stand-in for the host platform's app metadata (its function packets); not the host's code. */
package kd.bos.metadata.devportal;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.devportal.AppFunctionPacketElement;

public class AppMetadata {
    private final List<AppFunctionPacketElement> appFunctionPackets = new ArrayList<>();

    public List<AppFunctionPacketElement> getAppFunctionPackets() {
        return appFunctionPackets;
    }
}
