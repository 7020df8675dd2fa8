/* Stand-in for the host platform's OpenAPI sample request type (used only as a type argument); not the host's code. */
package kd.bos.openapi.security.model;

public class TestInfoRequest {
}
