/* Stand-in for the host platform's OpenAPI encryption choices; not the host's code. */
package kd.bos.openapi.security.model;

public enum EncryptionEnum {
    AES(1L, "AES"),
    SM4(2L, "SM4");

    private final long id;
    private final String encryption;

    EncryptionEnum(long id, String encryption) {
        this.id = id;
        this.encryption = encryption;
    }

    public long getId() { return id; }

    /** The algorithm name for the id, or null for an unknown id. */
    public static String getEncryption(Long id) {
        for (EncryptionEnum e : values()) {
            if (id != null && e.id == id) {
                return e.encryption;
            }
        }
        return null;
    }
}
