/* Stand-in for the host platform's signature info: a plain bean; not the host's code. */
package kd.bos.openapi.security.model;

public class SignInfoDto {
    private String content;
    private String signatureNonce;
    private String dateTime;

    public void setContent(String content) { this.content = content; }
    public void setSignatureNonce(String signatureNonce) { this.signatureNonce = signatureNonce; }
    public void setDateTime(String dateTime) { this.dateTime = dateTime; }
}
