/* Stand-in for the collaboration platform server that the OpenAPI client talks to: small, in memory, on 127.0.0.1; not that platform's code. */
package stubs.server;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.crypto.EncryptorFactory;
import kd.bos.encrypt.impl.RSAEncrypterUtil;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.security.model.RequestSecurityDto;
import kd.bos.openapi.security.model.ResponseSecurityDto;
import kd.dcs.dcsplat.common.openapi.sdk.util.DateUtil;
import kd.dcs.dcsplat.common.openapi.sdk.util.SignUtils;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Speaks the client's signed, enveloped protocol. State: the data file's projects, GitLab accounts, environment
 * versions and custom values, plus the check-out holds made while it runs.
 */
public class DcsStandInServer {
    private static final String GCM = "AES/GCM/NoPadding";

    public final String urlPrefix;
    public final String bosPublickBase64Key;
    public final String appSecret = RandomStringUtils.secure().nextAlphanumeric(32);
    public final String openApiSign = RandomStringUtils.secure().nextAlphanumeric(32);

    private final HttpServer http;
    private final PrivateKey privateKey;
    private final Map<Long, JSONObject> projects = new LinkedHashMap<>();
    private final JSONObject accounts = new JSONObject();
    private final JSONObject versions;
    private final JSONObject customValues;
    /** "projectId|number" -> the hold, kept in CheckOutRequest form plus the holder's gitAccount and userName. */
    private final Map<String, JSONObject> holds = new LinkedHashMap<>();

    private DcsStandInServer(int port, JSONObject data) throws Exception {
        for (Object p : data.getJSONArray("projects")) {
            projects.put(((JSONObject) p).getLong("projectId"), (JSONObject) p);
        }
        for (Object a : data.getJSONArray("gitAccounts")) {
            accounts.put(((JSONObject) a).getString("email").toLowerCase(), ((JSONObject) a).getString("password"));
        }
        versions = data.containsKey("envVersions") ? data.getJSONObject("envVersions") : new JSONObject();
        customValues = data.containsKey("customValues") ? data.getJSONObject("customValues") : new JSONObject();
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        KeyPair kp = g.generateKeyPair();
        privateKey = kp.getPrivate();
        bosPublickBase64Key = Base64.getEncoder().encodeToString(kp.getPublic().getEncoded());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/kapi/v2/", this::handle);
        http.start();
        urlPrefix = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts on the port (0: any free one) with the data file's path or the JSON text itself. */
    public static DcsStandInServer start(int port, String dataFileOrJson) throws Exception {
        String text = dataFileOrJson.trim().startsWith("{") ? dataFileOrJson
                : Files.readString(new File(dataFileOrJson).toPath(), StandardCharsets.UTF_8);
        return new DcsStandInServer(port, JSON.parseObject(text));
    }

    /** The four system parameters the client reads, by name. */
    public Map<String, String> settings() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("urlPrefix", urlPrefix);
        m.put("bosPublickBase64Key", bosPublickBase64Key);
        m.put("appSecret", appSecret);
        m.put("openApiSign", openApiSign);
        return m;
    }

    public void stop() {
        http.stop(0);
    }

    /** Arguments: port, data file. Prints the settings as name=value lines and keeps serving. */
    public static void main(String[] args) throws Exception {
        DcsStandInServer s = start(Integer.parseInt(args[0]), args[1]);
        s.settings().forEach((k, v) -> System.out.println(k + "=" + v));
    }

    private synchronized void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            RequestSecurityDto<?> req = JSON.parseObject(body, RequestSecurityDto.class);
            String got = req == null ? null : req.getSignature();
            String text;
            if (!openApiSign.equals(ex.getRequestHeaders().getFirst("openApiSign")) || got == null
                    || !got.equalsIgnoreCase(sign(req))) {
                JSONObject err = new JSONObject();
                err.put("errorCode", "login.loginBizException");
                err.put("errorMsg", "openApiSign or signature check failed");
                err.put("status", false);
                text = err.toJSONString();
            } else {
                String key = RSAEncrypterUtil.decrypt(req.getDgtlEnvlp(), privateKey);
                String plain = EncryptorFactory.getEncryptor(GCM).decrypt(req.getEncryptData(), key, 128);
                text = answer(path.substring(path.indexOf("/dcsplat/") + "/dcsplat/".length()), plain);
            }
            byte[] out = text.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the exchange is closed below either way
            }
        } finally {
            ex.close();
        }
    }

    /** HMAC over the dto's JSON without its signature, then timestamp, then nonce; the dto's signature is cleared. */
    private String sign(Object dto) throws Exception {
        String timestamp;
        String nonce;
        if (dto instanceof RequestSecurityDto) {
            RequestSecurityDto<?> r = (RequestSecurityDto<?>) dto;
            r.setSignature(null);
            timestamp = r.getTimestamp();
            nonce = r.getSignatureNonce();
        } else {
            ResponseSecurityDto<?> r = (ResponseSecurityDto<?>) dto;
            r.setSignature(null);
            timestamp = r.getTimestamp();
            nonce = r.getSignatureNonce();
        }
        return SignUtils.HMACSHA256StrByKey(JSON.toJSONString(dto) + timestamp + nonce, appSecret);
    }

    /** The signed answer; payload null means no encrypted data (the client then sees data null). */
    private String reply(boolean status, String errorCode, String message, String payload) throws Exception {
        CustomApiResult<String> r = new CustomApiResult<>();
        r.setStatus(status);
        r.setErrorCode(errorCode);
        r.setMessage(message);
        ResponseSecurityDto<CustomApiResult<String>> res = new ResponseSecurityDto<>();
        res.setData(r);
        if (payload != null) {
            String key = RandomStringUtils.secure().nextAlphanumeric(16);
            res.setEncryptData(EncryptorFactory.getEncryptor(GCM).encrypt(payload, key, 128));
            res.setDgtlEnvlp(RSAEncrypterUtil.encrypt(key, privateKey));
        }
        res.setSignatureNonce(UUID.randomUUID().toString());
        res.setTimestamp(DateUtil.format(new Date(), SignUtils.SIGNATUR_TIME_FORMAT));
        String signature = sign(res);
        res.setSignature(signature);
        return JSON.toJSONString(res);
    }

    private String ok(String payload) throws Exception {
        return reply(true, "0", null, payload);
    }

    private String answer(String endpoint, String plain) throws Exception {
        JSONObject q = plain.trim().startsWith("{") ? JSON.parseObject(plain) : new JSONObject();
        Long projectId = q.getLong("projectId");
        List<Long> idList = q.containsKey("projectIdList") ? q.getJSONArray("projectIdList").toJavaList(Long.class) : null;
        if (projectId != null && !projects.containsKey(projectId)
                || idList != null && !projects.keySet().containsAll(idList)) {
            return reply(false, "404", "PROJECTNOTEXIST", null);
        }
        String caller = StringUtils.isNotBlank(q.getString("gitAccount")) ? q.getString("gitAccount")
                : String.valueOf(q.getLong("userId"));
        String number = q.getString("checkOutNumber");
        JSONObject hold = holds.get(projectId + "|" + number);
        boolean heldByOther = hold != null && !hold.getString("gitAccount").equalsIgnoreCase(caller);
        switch (endpoint) {
            case "login/gitLogin": {
                String pwd = accounts.getString(StringUtils.lowerCase(q.getString("gitAccount")));
                return ok(String.valueOf(pwd != null && pwd.equals(q.getString("gitPassword"))));
            }
            case "project/getRelatedProjects": {
                JSONArray list = new JSONArray();
                for (Long id : q.getJSONArray("projectIds").toJavaList(Long.class)) {
                    if (projects.containsKey(id)) {
                        list.add(projects.get(id));
                    }
                }
                return ok(list.toJSONString());
            }
            case "metaManager/checkOut": {
                if (heldByOther) {
                    return reply(false, "303", null, null);
                }
                JSONObject h = new JSONObject();
                for (String f : new String[] {"checkOutNumber", "checkOutCloudNumber", "checkOutAppNumber",
                        "metadataType", "projectId", "branch", "userName"}) {
                    h.put(f, q.get(f));
                }
                h.put("gitAccount", caller);
                holds.put(projectId + "|" + number, h);
                return ok("true");
            }
            case "metaManager/checkIn":
            case "metaManager/checkInForce":
                if (heldByOther) {
                    return reply(false, "403", null, null);
                }
                holds.remove(projectId + "|" + number);
                return ok("true");
            case "metaManager/getCheckOutMemberInfo":
                return ok(hold == null ? null : member(projectId, hold).toJSONString());
            case "metaManager/getCheckOutInfo":
                return ok(hold == null ? null : hold.toJSONString());
            case "metaManager/modifyNumber":
                if (heldByOther) {
                    return reply(false, "403", null, null);
                }
                if (hold != null) {
                    holds.remove(projectId + "|" + number);
                    hold.put("checkOutNumber", q.getString("newNumber"));
                    holds.put(projectId + "|" + q.getString("newNumber"), hold);
                }
                return ok("true");
            case "metaManager/getCheckOutListByApp":
            case "metaManager/getCheckOutListByProjectId": {
                JSONArray list = new JSONArray();
                for (JSONObject h : holds.values()) {
                    Long pid = h.getLong("projectId");
                    boolean match = idList != null ? idList.contains(pid) : pid.equals(projectId);
                    if (match && (!q.containsKey("appNumber") || q.getString("appNumber").equals(h.getString("checkOutAppNumber")))) {
                        JSONObject o = new JSONObject();
                        o.put("number", h.get("checkOutNumber"));
                        o.put("appNumber", h.get("checkOutAppNumber"));
                        o.put("cloudNumber", h.get("checkOutCloudNumber"));
                        o.put("metaType", h.get("metadataType"));
                        o.put("projectId", pid);
                        list.add(o);
                    }
                }
                return ok(list.toJSONString());
            }
            case "build/getEvnVersion": {
                JSONArray v = versions.getJSONArray(String.valueOf(projectId));
                return ok(JSON.toJSONString((v == null ? new JSONArray() : v).toJSONString()));
            }
            case "login/getCustomValue": {
                Object v = customValues.get(q.getString("key"));
                return ok(v == null ? null : JSON.toJSONString(v));
            }
            default:
                return ok(plain);
        }
    }

    /** The holder as the project lists it among its members, else just its e-mail and name. */
    private JSONObject member(Long projectId, JSONObject hold) {
        JSONArray members = projects.get(projectId).getJSONArray("memberInfoList");
        for (Object m : members == null ? new ArrayList<>() : members) {
            if (hold.getString("gitAccount").equalsIgnoreCase(((JSONObject) m).getString("memberEMail"))) {
                return (JSONObject) m;
            }
        }
        JSONObject m = new JSONObject();
        m.put("memberEMail", hold.getString("gitAccount"));
        m.put("memberName", hold.getString("userName"));
        return m;
    }
}
