/*
 * Static client helpers for calling a signed and encrypted OpenAPI endpoint. sendSignApiRequest
 * drives the whole path: it encrypts the JSON body with a fresh random key under AES or SM4 in GCM
 * mode, wraps that key with the platform RSA public key into a digital envelope, signs the
 * serialized request with the app secret, and posts it. It then checks the response signature the
 * same way and, when the response carries an envelope, unwraps the key and decrypts the data into
 * the requested type. The other methods are its steps; they share only the static algorithm map
 * and length constants.
 */
package kd.dcs.dcsplat.common.openapi.sdk.auth.signauth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.crypto.EncryptorFactory;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.encrypt.impl.RSAEncrypterUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.security.model.EncryptInfo;
import kd.bos.openapi.security.model.EncryptionEnum;
import kd.bos.openapi.security.model.RequestSecurityDto;
import kd.bos.openapi.security.model.ResponseSecurityDto;
import kd.bos.openapi.security.model.SignInfoDto;
import kd.bos.openapi.security.model.TestInfoRequest;
import kd.dcs.dcsplat.common.api.exception.NetDownException;
import kd.dcs.dcsplat.common.openapi.sdk.util.DateUtil;
import kd.dcs.dcsplat.common.openapi.sdk.util.HttpClientUtil;
import kd.dcs.dcsplat.common.openapi.sdk.util.SignUtils;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

public class OpenApiSignAuthUtil {
    private static Log log = LogFactory.getLog(OpenApiSignAuthUtil.class);


    /**
     * 生成临时随机密钥的默认长度，最好16的倍数。
     */
    private static int DEFAULT_RANDOM_KEY_LENGTH = 16;


    /**
     * Key length handed to the encryptor on every call from this class, and also the lowest length
     * encryptOrDecrypt accepts.
     */
    private static int DEFAULT_ENCRYPT_LENGTH = 128;

    /**
     * 允许的算法列表。
     */
    private static Map<String, String> algorithmMap = new HashMap<>();
    static {
        // Keys are the names callers pass in; values are the transformation strings given to
        // EncryptorFactory. The name from EncryptionEnum.getEncryption must be one of these keys,
        // or encryptOrDecrypt throws.
        algorithmMap.put("AES", "AES/GCM/NoPadding");
        algorithmMap.put("SM4", "SM4/GCM/NoPadding");
    }


    /**
     * 按{@code algorithm}算法加密文本内容,并将临时随机密钥使用公钥加密，一并返回加密后的数据和加密后的临时随机密钥
     * @param content 要加密的文本内容
     * @param algorithm  算法
     * @param bosPublickBase64Key    BOS平台公钥，使用Base64编码
     * @return 加密信息EncryptInfo：加密后的数据和加密后的随机密钥（数字信封）
     * @throws Exception 加密处理错误
     */
    public static EncryptInfo encrypt(String content ,String algorithm,String bosPublickBase64Key) throws Exception{
        //1.生成临时的随机秘钥randomKey；
        String randomKey = RandomStringUtils.random(DEFAULT_RANDOM_KEY_LENGTH, 0, 0, true, false, null, new SecureRandom());
        //2.用randomKey按algorithm加密文本内容
        String result = encryptOrDecrypt(true,content,algorithm,randomKey,DEFAULT_ENCRYPT_LENGTH);

        //3.用公钥加密randomKey，得到数字信封dgtlEnvlp
        String dgtlEnvlp = "";
        // With no public key the envelope stays the empty string, so the result holds ciphertext
        // but no wrapped key for the receiver.
        if(StringUtils.isNotEmpty(bosPublickBase64Key)){
            dgtlEnvlp = signByPublicKey(randomKey,bosPublickBase64Key);
        }

        //4.返回EncryptInfo；
        return EncryptInfo.valueOf(result,dgtlEnvlp);
    }

    /**
     * 按{@code algorithm}算法解密文本内容
     * @param content  加密的文本
     * @param algorithm 算法
     * @param randomKey 先前随机密钥
     * @return 解密后的数据
     * @throws Exception 解密处理错误
     */
    public static String decrypt(String content, String algorithm,String randomKey)throws Exception{
        return encryptOrDecrypt(false,content,algorithm,randomKey,DEFAULT_ENCRYPT_LENGTH);
    }

    /**
     * 加密/解密，并将加密后的数据返回
     * @param flag 是否加密，true为加密
     * @param content  文本内容
     * @param algorithm 算法
     * @param randomKey 先前随机密钥
     * @param encryptLength 加密长度
     * @return 加解密后的数据
     * @throws Exception 加解密处理错误
     */
    public static String encryptOrDecrypt(boolean flag,String content ,String algorithm,String randomKey,int encryptLength)throws Exception{
        // Empty or null content returns the empty string before any other check, so an unknown
        // algorithm or missing key goes unreported for empty input.
        if(StringUtils.isEmpty(content)){
            return "";
        }

        if(!algorithmMap.containsKey(algorithm)){
            throw new Exception("not support algorithm:"+algorithm);
        }

        if(StringUtils.isEmpty(randomKey)){
            throw new Exception("not support randomKey, the randomKey is null");
        }

        // Lengths below 128 are refused; for example 64 throws, while 128 or 256 pass through to
        // the encryptor.
        if(encryptLength < DEFAULT_ENCRYPT_LENGTH){
            throw new Exception("not support encryptLength, the length should not be less 128, encryptLength:"+encryptLength);
        }

        // The encryptor is looked up through EncryptorFactory on each call with the mapped name,
        // e.g. SM4 becomes SM4/GCM/NoPadding, and flag picks encrypt or decrypt.
        return flag?EncryptorFactory.getEncryptor(algorithmMap.get(algorithm)).encrypt(content,randomKey,encryptLength):
                EncryptorFactory.getEncryptor(algorithmMap.get(algorithm)).decrypt(content,randomKey,encryptLength);
    }

    /***
     * 使用公钥加密
     * @param content  文本内容
     * @param bosPublickBase64Key  公钥数据，使用Base64编码
     * @return 加密后的内容
     * @throws Exception 加密处理错误
     */
    public static String signByPublicKey(String content, String bosPublickBase64Key) throws Exception{
        String result = "";
        try {
            // Despite the name this encrypts with the RSA public key; any failure from key parsing
            // or encryption is rethrown as a plain Exception with the cause kept.
            PublicKey publicKey = RSAEncrypterUtil.getPublicKey(bosPublickBase64Key);
            result = RSAEncrypterUtil.encrypt(content, publicKey);
        }catch (Exception ex){
            throw new Exception("signByPublicKey error:"+ex.getMessage(),ex);

        }
        return result;
    }

    /***
     * 使用公钥解密
     */
    public static String unSignByPublicKey(String content, String bosPublickBase64Key) throws Exception{
        String result = "";
        try {
            PublicKey publicKey = RSAEncrypterUtil.getPublicKey(bosPublickBase64Key);
            // Reverses the envelope using the same public key; it is applied to the response
            // envelope, and failures are wrapped as in signByPublicKey.
            result = RSAEncrypterUtil.decrypt(content, publicKey);

        }catch (Exception ex){
            throw new Exception("unSignByPublicKey error:"+ex.getMessage(),ex);
        }
        return result;
    }

    /***
     * 返回签名值
     * @param appSecret   应用密钥
     * @param content  文本内容
     * @return 签名值
     * @throws Exception 签名处理错误
     */
    public static String signing(String appSecret, String content ,String uuid,String timestamp) throws Exception{
        // Builds the input as content, then timestamp, then nonce, which is not the parameter
        // order; e.g. content {"a":1}, time T and nonce N give {"a":1}TN, which is then keyed with
        // appSecret. Request signing and response checking both use this, so the order must match
        // the server's.
        StringBuilder sb = new StringBuilder();
        sb.append(content);
        sb.append(timestamp);
        sb.append(uuid);
        return SignUtils.HMACSHA256StrByKey(sb.toString(), appSecret);
    }

    /***
     *  调用openapi 接口
     * @param jsonContent （请求内容json）
     * @param url（请求路径）
     * @param clazz  返回数据类型
     * @param authParam 签名认证信息
     * @return 接口返回结果
     * @throws Exception 请求或验签失败
     */
    public static <T> CustomApiResult<T> sendSignApiRequest(String jsonContent,String url,
                                                          Class<T> clazz,
                                                          SignAuthParamDto authParam) throws Exception{
        // Three credentials from the settings bundle; the public key is used twice, to wrap the
        // request key and to unwrap the response key.
        String appSecret = authParam.getAppSecret();
        String bosPublickBase64Key = authParam.getBosPublickBase64Key();
        String openApiSign = authParam.getOpenApiSign();

        //1.获取文本content
        String content = jsonContent;
        //2.加密信息
        EncryptInfo encodeInfo = encrypt(content,
                EncryptionEnum.getEncryption(authParam.getStrategy()),
                bosPublickBase64Key);
        RequestSecurityDto<TestInfoRequest> requestSec = new RequestSecurityDto<>();
        requestSec.setEncryptData(encodeInfo.getEncryptInfo());
        requestSec.setDgtlEnvlp(encodeInfo.getDgtlEnvlp());

        //3.生成uuid、签名时间
        String uuid = UUID.randomUUID().toString();
        // Nonce and time are set on the DTO before it is serialized, so they are part of the
        // signed JSON as well as separate inputs to signing.
        String timestamp = DateUtil.format(new Date(), SignUtils.SIGNATUR_TIME_FORMAT);
        requestSec.setSignatureNonce(uuid);
        requestSec.setTimestamp(timestamp);

        //4.计算签名
        String signString = JSON.toJSONString(requestSec);
        SignInfoDto signInfoDto = new SignInfoDto();
        signInfoDto.setContent(signString);
        signInfoDto.setSignatureNonce(uuid);
        signInfoDto.setDateTime(timestamp);
        // The signature is computed while the DTO's signature field is still unset; the field is
        // filled only afterwards, so the signature never covers itself.
        String sign = signing(appSecret,signString,uuid,timestamp);

        //5.设置签名、请求体
        requestSec.setSignature(sign);
        String  requestString = JSON.toJSONString(requestSec);

        //6.设置请求头，发送请求并接受
        Map<String,String> headerMap = new HashMap<String, String>();
        headerMap.put("openApiAuth","5");
        headerMap.put("Content-Type","application/json");
        headerMap.put("openApiSign", openApiSign);

        // Request details are logged only when the settings ask for it; the response below is
        // logged either way.
        if(authParam.isPrint()){
            log.info("------------------------sendSignApiRequest request.url--------------------------------------------");
            log.info(url);
            log.info("------------------------sendSignApiRequest request.header--------------------------------------------");
            log.info(JSON.toJSONString(headerMap,true));
            log.info("------------------------sendSignApiRequest request.body--------------------------------------------");
            log.info(requestString);
        }

        String signContent = "";
        ResponseSecurityDto<CustomApiResult> result = null;
        String responseString = "";
        try{
            // Everything inside this try, including the login error branch and JSON parse errors,
            // ends in the catch below and surfaces as NetDownException.
            responseString =  HttpClientUtil.post(url, headerMap, requestString);
            log.info("time:"+timestamp);
            log.info("responseString:"+responseString);

            //登录异常时返回的不是加密后的实体，而是明文结果，需要特殊处理
            if(responseString.contains("login.loginBizException")){

                // Login errors arrive as plain JSON with an errorMsg field instead of the secured
                // envelope; the message is logged and an exception raised, which the catch then
                // replaces.
                JSONObject errorResponse = JSON.parseObject(responseString);
                signContent = "doSignApiRequest error:"+errorResponse.getString("errorMsg");
                log.info(signContent);
                log.info("res:"+responseString);
                throw new Exception(responseString);
            }
            result = JSON.parseObject(responseString,
                    new TypeReference<ResponseSecurityDto<CustomApiResult>>() {});
        }catch (Exception ex){
            //如果请求失败直接抛出异常
            log.error("sendSignApiRequest",ex);
            // The original exception is only logged; callers see a localized network message
            // whatever the real cause.
            throw new NetDownException(ResManager.loadKDString("网络连接失败，请检查网络状况","OpenApiSignAuthUtil_2","dcs-dcsplat-common"));
        }

        //7、验证返回的CustomApiResult 签名验证
        timestamp = result.getTimestamp();
        // The request's nonce and time variables are reused to hold the values the server sent
        // with its response.
        uuid = result.getSignatureNonce();
        signString = result.getSignature();
        // Cleared before reserializing because the check must sign the body without its signature;
        // with the field present the signing input would differ.
        result.setSignature(null);
        signContent = JSON.toJSONString(result); //将明文的字符串，重新传输一次，才能保证前后签名是一致的
        String signStr = signing(appSecret,signContent, uuid,timestamp);
        // Compared ignoring letter case, so signatures differing only in case still match; a
        // mismatch throws with the raw response in the message.
        boolean signCheckResult = signString.equalsIgnoreCase(signStr);
        if(!signCheckResult){
            String errorMessage = String.format(ResManager.loadKDString("认证失败：%s。","OpenApiSignAuthUtil_1","dcs-dcsplat-common"), responseString);
            throw new Exception(errorMessage);
        }

        //8、验证返回的CustomApiResult 数字信封getDgtlEnvlp 验证
        String dgtlEnvlp = result.getDgtlEnvlp();
        String encryptData = result.getEncryptData();
        // Decryption runs only when both the ciphertext and the envelope are present; otherwise
        // the parsed data is returned as received, without conversion to clazz.
        if(encryptData != null && dgtlEnvlp != null){

            //9、解密对称秘钥
            String randomKey = unSignByPublicKey(dgtlEnvlp,bosPublickBase64Key);

            //10、解密数据 ,获取里面data的解密内容
            String decryptData = decrypt(encryptData,EncryptionEnum.getEncryption(authParam.getStrategy()),randomKey);

            //将解密后的data结果取代加密密字符串
            if(result.getData() != null){
                CustomApiResult customApiResult = result.getData();
                // Matched by simple class name ignoring case, so any class named String takes this
                // branch; the decrypted text is stored as it is.
                if(clazz.getSimpleName().equalsIgnoreCase("String")){
                    customApiResult.setData(decryptData);
                }else{
                    // Other types parse the decrypted text as a JSON object and convert it to
                    // clazz, so the text must be a JSON object.
                    T data = JSON.toJavaObject(JSON.parseObject(decryptData), clazz);
                    customApiResult.setData(data);
                }
            }else{
                // With no data wrapper in the response, a new success result is created around the
                // decrypted value.
                if(clazz.getSimpleName().equalsIgnoreCase("String")){
                    result.setData(CustomApiResult.success(decryptData));

                }else{
                    T data = JSON.toJavaObject(JSON.parseObject(decryptData), clazz);
                    result.setData(CustomApiResult.success(data));
                }
            }

            //11、清除加密数据和数字信封，还原为非加密的结果
            result.setEncryptData(null);
            result.setDgtlEnvlp(null);
        }
        log.info("result:"+JSON.toJSONString(result.getData()));

        // Returns the inner CustomApiResult, which is null when the response had no data and
        // lacked either encrypted field.
        return result.getData();
    }
}
