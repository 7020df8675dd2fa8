/* Stand-in for the host platform's app function packet (app group); not the host's code. */
package kd.bos.entity.devportal;

public class AppFunctionPacketElement {
    private String id;
    private String number;
    private String name;

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
