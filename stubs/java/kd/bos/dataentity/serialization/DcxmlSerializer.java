/* Stand-in for the host platform's metadata XML serializer: reads the stand-in's own plain XML form with dom4j; not the host's code. */
/*
 * The XML form. Keep each element on its own line: the project reads the same files with a line reader (the first line
 * starting with <Id> or <Name>) and with regexes (the first <Version>\d+</Version>, <ModifyDate>\d+</ModifyDate>,
 * <CreateDate>\d+</CreateDate>), so the metadata's own <Id> comes first and a language file has one <Name>.
 *
 * <DeployMetadata>                    root: DeployMetadata (.dym .bur .cr .cld and language files) or DeployAppMetadata (.app .appx)
 * <Id>FORM01</Id>                     id of the metadata
 * <Number>demo_bill</Number>          number; the kept deploy file is named after it
 * <Version>1700000000000</Version>    version of a form (.dym)
 * <BizunitId>GRP01</BizunitId>        optional: app group of a form
 * <DesignMetas>
 * <DesignMetaL>                       one element per design meta, named by its class:
 * <Id>FORM01</Id>                       DesignMetaL, DesignAppMetaL, DesignCloudMetaL: Id, Lang, Name
 * <Lang>zh_CN</Lang>                    DesignBalanceRuleMeta, DesignConvertRuleMeta: Id, Version
 * <Name>Demo bill</Name>                DesignCloudMeta: Id, ModifyDate, CreateDate (milliseconds)
 * </DesignMetaL>                        DesignAppMeta: Id, ModifyDate, CreateDate, then DataXml
 * </DesignMetas>
 * </DeployMetadata>
 *
 * DataXml holds an app's AppMetadata form, inline or as (CDATA) text:
 * <AppMetadata><AppFunctionPackets>
 * <AppFunctionPacketElement><Id>GRP01</Id><Number>grp01</Number><Name>Group</Name></AppFunctionPacketElement>
 * </AppFunctionPackets></AppMetadata>
 *
 * An element sets the field of the same name (first letter lower-cased); unknown elements are skipped.
 */
package kd.bos.dataentity.serialization;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.balance.DesignBalanceRuleMeta;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.metadata.deploy.DeployAppMetadata;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.devportal.DesignAppMetaL;
import kd.bos.metadata.devportal.DesignCloudMeta;
import kd.bos.metadata.devportal.DesignCloudMetaL;

public class DcxmlSerializer {
    private static final List<Class<?>> TYPES = List.of(DeployMetadata.class, DeployAppMetadata.class,
            AppMetadata.class, AppFunctionPacketElement.class, DesignMetaL.class, DesignAppMetaL.class,
            DesignCloudMetaL.class, DesignAppMeta.class, DesignCloudMeta.class, DesignBalanceRuleMeta.class,
            DesignConvertRuleMeta.class);

    public DcxmlSerializer(DcBinder binder) {
    }

    public void setColloctionIgnorePKValue(boolean ignore) {
        // the plain form keeps no collection primary keys, so there is nothing to ignore
    }

    /** Reads the XML into target, or into a new object of the class the root element names when target is null. */
    public Object deserializeFromString(String xml, Object target) {
        try {
            Element root = DocumentHelper.parseText(xml).getRootElement();
            return fill(target != null ? target : create(root.getName()), root);
        } catch (DocumentException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("not a metadata XML: " + e.getMessage(), e);
        }
    }

    private static Object create(String name) throws ReflectiveOperationException {
        for (Class<?> c : TYPES) {
            if (c.getSimpleName().equals(name)) {
                return c.getDeclaredConstructor().newInstance();
            }
        }
        throw new ClassNotFoundException(name);
    }

    @SuppressWarnings("unchecked")
    private static Object fill(Object obj, Element e) throws ReflectiveOperationException {
        for (Element child : e.elements()) {
            Field f = field(obj.getClass(), child.getName());
            if (f == null) {
                continue;
            }
            f.setAccessible(true);
            Class<?> t = f.getType();
            String text = child.getTextTrim();
            if (List.class.isAssignableFrom(t)) {
                for (Element item : child.elements()) {
                    ((List<Object>) f.get(obj)).add(fill(create(item.getName()), item));
                }
            } else if (t == String.class) {
                f.set(obj, child.elements().isEmpty() ? text : child.elements().get(0).asXML());
            } else if (!text.isEmpty()) {
                f.set(obj, t == Date.class ? new Date(Long.parseLong(text)) : Long.valueOf(text));
            }
        }
        return obj;
    }

    private static Field field(Class<?> c, String name) {
        String n = Character.toLowerCase(name.charAt(0)) + name.substring(1);
        for (; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(n)) {
                    return f;
                }
            }
        }
        return null;
    }
}
