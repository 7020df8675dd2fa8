/*
 * Settings bundle for OpenApiSignAuthUtil.sendSignApiRequest: the Base64 public key for the
 * digital envelope, the secret for signing, the value sent in the openApiSign header, the strategy
 * code that picks the cipher, and a logging switch.
 */
package kd.dcs.dcsplat.common.openapi.sdk.auth.signauth;

import java.io.Serializable;

public class SignAuthParamDto implements Serializable {

    /** bos的公钥，使用Base64编码 */
    private String BosPublickBase64Key;

    /** 对端appsecret*/
    private String appSecret;

    /** 对端appid*/
    private String openApiSign;

    /** 算法,例如AES、SM4*/
    private Long strategy;

    /** 是否打印日志*/
    private boolean isPrint;

    /**
     * Leaves every field null and isPrint false until setters run.
     */
    public SignAuthParamDto(){

    }

    /**
     * Does not touch isPrint, so logging of the outgoing request stays off unless setPrint(true)
     * is called.
     */
    public SignAuthParamDto(String bosPublickBase64Key,String appSecret,String openApiSign,Long strategy){
        this.BosPublickBase64Key = bosPublickBase64Key;
        this.appSecret = appSecret;
        this.openApiSign = openApiSign;
        this.strategy = strategy;
    }

    public String getBosPublickBase64Key() {
        return BosPublickBase64Key;
    }

    public void setBosPublickBase64Key(String bosPublickBase64Key) {
        BosPublickBase64Key = bosPublickBase64Key;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getOpenApiSign() {
        return openApiSign;
    }

    public void setOpenApiSign(String openApiSign) {
        this.openApiSign = openApiSign;
    }

    /**
     * Passed to EncryptionEnum.getEncryption both to encrypt the request and to decrypt the
     * response.
     */
    public Long getStrategy() {
        return strategy;
    }

    public void setStrategy(Long strategy) {
        this.strategy = strategy;
    }

    public boolean isPrint() {
        return isPrint;
    }

    public void setPrint(boolean print) {
        isPrint = print;
    }
}
