/* Stand-in for the host platform's encrypted data and digital envelope pair: a plain bean; not the host's code. */
package kd.bos.openapi.security.model;

public class EncryptInfo {
    private final String encryptInfo;
    private final String dgtlEnvlp;

    private EncryptInfo(String encryptInfo, String dgtlEnvlp) {
        this.encryptInfo = encryptInfo;
        this.dgtlEnvlp = dgtlEnvlp;
    }

    public static EncryptInfo valueOf(String encryptInfo, String dgtlEnvlp) {
        return new EncryptInfo(encryptInfo, dgtlEnvlp);
    }

    public String getEncryptInfo() { return encryptInfo; }
    public String getDgtlEnvlp() { return dgtlEnvlp; }
}
