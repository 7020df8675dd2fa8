/* Stand-in for the host platform's serializer binder: carries nothing here; not the host's code. */
package kd.bos.dataentity.serialization;

public class DcBinder {
}
