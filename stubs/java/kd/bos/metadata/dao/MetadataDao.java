/* Stand-in for the host platform's metadata store: keeps deployed metadata XML in memory, per id; not the host's code. */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.balance.DesignBalanceRuleMeta;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.devportal.DesignCloudMeta;

public class MetadataDao {
    // id -> (kind of file -> XML); the kind is the first design meta's class plus its language
    private static final Map<String, Map<String, String>> FORMS = new HashMap<>();
    private static final Map<String, Map<String, String>> APPS = new HashMap<>();
    private static final Map<String, Map<String, String>> CLOUDS = new HashMap<>();

    public static void deployMetadata(String xml, Object option, Object context) {
        keep(FORMS, xml);
    }

    public static void deployAppMetadata(String xml, Object option) {
        keep(APPS, xml);
    }

    public static void deployCloud(String xml) {
        keep(CLOUDS, xml);
    }

    public static List<DeployFile> getFormDeployFile(String id) {
        return files(FORMS, id, "dym");
    }

    public static List<DeployFile> getAppDeployFile(String id) {
        return files(APPS, id, "app");
    }

    public static List<DeployFile> getCloudDeployFile(String id) {
        return files(CLOUDS, id, "cld");
    }

    private static synchronized void keep(Map<String, Map<String, String>> store, String xml) {
        DeployMetadata meta = read(xml);
        AbstractDesignMeta first = meta.getDesignMetas().isEmpty() ? null : meta.getDesignMetas().get(0);
        String kind = first == null ? "" : first.getClass().getSimpleName()
                + (first instanceof DesignMetaL ? "." + ((DesignMetaL) first).getLang() : "");
        store.computeIfAbsent(meta.getId(), k -> new LinkedHashMap<>()).put(kind, xml);
    }

    /** Main file number.ext, language files number.lang.extx; ext from the main file's design meta. */
    private static synchronized List<DeployFile> files(Map<String, Map<String, String>> store, String id, String ext) {
        List<String> xmls = new ArrayList<>(store.getOrDefault(id, Map.of()).values());
        List<DeployMetadata> metas = xmls.stream().map(MetadataDao::read).toList();
        for (DeployMetadata meta : metas) {
            for (AbstractDesignMeta m : meta.getDesignMetas()) {
                ext = m instanceof DesignBalanceRuleMeta ? "bur" : m instanceof DesignConvertRuleMeta ? "cr"
                        : m instanceof DesignAppMeta ? "app" : m instanceof DesignCloudMeta ? "cld" : ext;
            }
        }
        List<DeployFile> result = new ArrayList<>();
        for (int i = 0; i < metas.size(); i++) {
            DeployMetadata meta = metas.get(i);
            AbstractDesignMeta first = meta.getDesignMetas().isEmpty() ? null : meta.getDesignMetas().get(0);
            String name = first instanceof DesignMetaL
                    ? meta.getNumber() + "." + ((DesignMetaL) first).getLang() + "." + ext + "x"
                    : meta.getNumber() + "." + ext;
            result.add(new DeployFile(name, xmls.get(i)));
        }
        return result;
    }

    private static DeployMetadata read(String xml) {
        return (DeployMetadata) new DcxmlSerializer(DeployMetadata.getDCBinder()).deserializeFromString(xml, null);
    }
}
