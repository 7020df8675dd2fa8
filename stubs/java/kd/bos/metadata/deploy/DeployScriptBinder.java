/* Stand-in for the host platform's script binder; its class is only used to find the script entity resource. Not the host's code. */
package kd.bos.metadata.deploy;

import kd.bos.dataentity.serialization.DcBinder;

public class DeployScriptBinder extends DcBinder {
}
