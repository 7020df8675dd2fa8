/* Stand-in for the host platform's script deployment: writes its scripts as plain XML into one file; not the host's code. */
package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.base.util.DynamicObjectUtil;

public class DeployScript {
    private final List<DynamicObject> scripts = new ArrayList<>();

    public List<DynamicObject> getScripts() {
        return scripts;
    }

    /** Content: {@code <DeployScript><Script><key>value</key>...</Script>...</DeployScript>}, one Script per script. */
    public DeployFile toDeployFile(String fileName) {
        Element root = DocumentHelper.createElement("DeployScript");
        for (DynamicObject script : scripts) {
            Element e = root.addElement("Script");
            for (Map.Entry<String, Object> p : DynamicObjectUtil.serializeToMap(script).entrySet()) {
                if (p.getValue() != null) {
                    e.addElement(p.getKey()).setText(String.valueOf(p.getValue()));
                }
            }
        }
        return new DeployFile(fileName, root.asXML());
    }
}
