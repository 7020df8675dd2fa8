/* Stand-in for the host platform's signed OpenAPI response: a plain bean; not the host's code. */
package kd.bos.openapi.security.model;

public class ResponseSecurityDto<T> {
    private T data;
    private String encryptData;
    private String dgtlEnvlp;
    private String signatureNonce;
    private String timestamp;
    private String signature;

    public T getData() { return data; }
    public void setData(T data) { this.data = data; }
    public String getEncryptData() { return encryptData; }
    public void setEncryptData(String encryptData) { this.encryptData = encryptData; }
    public String getDgtlEnvlp() { return dgtlEnvlp; }
    public void setDgtlEnvlp(String dgtlEnvlp) { this.dgtlEnvlp = dgtlEnvlp; }
    public String getSignatureNonce() { return signatureNonce; }
    public void setSignatureNonce(String signatureNonce) { this.signatureNonce = signatureNonce; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
}
