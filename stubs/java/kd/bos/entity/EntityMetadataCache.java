/* Stand-in for the host platform's entity metadata cache: plain; not the host's code. */
package kd.bos.entity;

import java.net.URL;

public final class EntityMetadataCache {
    private EntityMetadataCache() {
    }

    /** An entity type: just its name. */
    public record EntityType(String name) {
    }

    /** The type of the entity the resource names: its file name without extension (".../ScriptEntity.xml" -> "ScriptEntity"). */
    public static EntityType getDataEntityType(URL resource) {
        if (resource == null) {
            throw new IllegalArgumentException("entity resource not found on the classpath");
        }
        String file = resource.getPath().substring(resource.getPath().lastIndexOf('/') + 1);
        int dot = file.lastIndexOf('.');
        return new EntityType(dot > 0 ? file.substring(0, dot) : file);
    }
}
