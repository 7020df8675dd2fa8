/* Stand-in for the host platform's row collection: plain, in-memory; not the host's code. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
