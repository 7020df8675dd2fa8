package kd.dcs.dcsplat.common.request;

/**
 * Log record of one call to an interface: target method, request parameters as text, the response
 * JSON, whether the call succeeded and a failure message, on top of RelateProject's project
 * context.
 */
public class DcsModLogRequest extends RelateProject {

    /**
     * 请求目标接口
     */
    private String method;

    /**
     * 请求参数
     */
    private String requestParam;

    /**
     * 响应结果
     */
    private String responseJson;

    /**
     * 是否调取接口成功
     */
    private boolean invokeResult;


    // 调取失败信息
    private String failMessage;


    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRequestParam() {
        return requestParam;
    }

    public void setRequestParam(String requestParam) {
        this.requestParam = requestParam;
    }

    public String getResponseJson() {
        return responseJson;
    }

    public void setResponseJson(String responseJson) {
        this.responseJson = responseJson;
    }

    /**
     * Backed by a primitive boolean, so it reads false until setInvokeResult(true) is called;
     * nothing here links it to failMessage, which is set independently.
     */
    public boolean isInvokeResult() {
        return invokeResult;
    }

    public void setInvokeResult(boolean invokeResult) {
        this.invokeResult = invokeResult;
    }

    public String getFailMessage() {
        return failMessage;
    }

    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
    }


}
