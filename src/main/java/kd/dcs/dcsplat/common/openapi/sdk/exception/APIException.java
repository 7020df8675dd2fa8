/*
 * Carries an error code next to a message through unchecked throws. The factories taking a
 * ResultCode turn its numeric code into the error code and put its message key in front of any
 * detail text. getMessage gives back the stored text and never returns null.
 */
package kd.dcs.dcsplat.common.openapi.sdk.exception;

import java.util.Arrays;

import kd.dcs.dcsplat.common.openapi.sdk.response.result.ResultCode;
import kd.dcs.dcsplat.common.openapi.sdk.util.StringUtils;

public class APIException extends RuntimeException {
	private String errorCode;
	private String message;
	private String[] args;

	/**
	 * The numeric code becomes its decimal text, so VALIDATION_EXCEPTION yields error code
	 * "500105" and message "VALIDATION_EXCEPTION", with no cause kept.
	 */
	public static APIException of(ResultCode resultCode) {
		return new APIException(resultCode.getCode() + "", resultCode.getMessage(), null);
	}

	public static APIException of(ResultCode resultCode, String message) {
		// The message is the constant's message, a colon, then the detail, so
		// FILE_UPLOAD_EXCEPTION with "disk full" gives "FILE_UPLOAD_EXCEPTION:disk full".
		return new APIException(resultCode.getCode() + "", resultCode.getMessage() + ":" + message, null);
	}

	public static APIException of(ResultCode resultCode, String message, Throwable e) {
		return new APIException(resultCode.getCode() + "", resultCode.getMessage() + ":" + message, e);
	}

	public static APIException of(String errorCode, String message, Throwable cause) {
		return new APIException(errorCode, message, cause);
	}

	public static APIException of(String errorCode, String message) {
		return new APIException(errorCode, message);
	}

	/**
	 * Only this constructor stores args; every factory above leaves it null, so their messages are
	 * returned unformatted.
	 */
	public APIException(String errorCode, String message, String[] args, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
		this.message = message;
		this.args = args;
	}

	public APIException(String errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
		this.message = message;
	}

	public APIException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
		this.message = message;
	}

	@Override
	public String getMessage() {
		// A null or "" message comes back as an empty string, so callers that concatenate
		// getMessage never see "null".
		if (StringUtils.isEmpty(message)) {
			return "";
		}

		// All args are joined into one string that fills the first format slot, so message "bad
		// %s" with args {"a","b"} gives "bad [a, b]".
		return args != null && args.length != 0 ? String.format(message, Arrays.toString(args)) : message;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
