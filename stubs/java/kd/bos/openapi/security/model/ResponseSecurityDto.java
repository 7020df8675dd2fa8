/* Stand-in for the host platform's signed OpenAPI response: the request's envelope fields plus the result; not the host's code. */
package kd.bos.openapi.security.model;

public class ResponseSecurityDto<T> extends RequestSecurityDto<T> {
    private T data;

    public T getData() { return data; }
    public void setData(T data) { this.data = data; }
}
