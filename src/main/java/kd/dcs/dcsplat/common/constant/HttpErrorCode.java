/*
 * HTTP-style result codes stored as strings, so callers must compare them with equals rather than
 * as numbers. Only "200" means success, and the others split business, service, parameter and
 * GitLab login failures.
 */
package kd.dcs.dcsplat.common.constant;

public class HttpErrorCode {

    public static final String SUCCESS = "200";
    public static final String BIZ_ERROR = "300";// 业务异常
    public static final String SERVICE_ERROR = "400";// 服务异常
    public static final String PARAM_ERROR = "401";// 参数错误
    public static final String GIT_LOGIN_ERROR = "501";// 未登录gitlab
}
