/*
 * Fixes the numeric codes and message keys used in API results and errors, and maps a code given
 * as text or as a number back to its constant; a lookup that finds nothing returns null.
 */
package kd.dcs.dcsplat.common.openapi.sdk.response.result;

import kd.dcs.dcsplat.common.openapi.sdk.util.StringUtils;

public enum ResultCode {
	SUCCESS(0, "success"),

	BUSINESS_UNKNOWN_EXCEPTION(500100, "BUSINESS_UNKNOWN_EXCEPTION"),

	BUSINESS_REPEAT_EXCEPTION(500101, "BUSINESS_REPEAT_EXCEPTION"),

	BUSINESS_NOT_EXIST_EXCEPTION(500102, "BUSINESS_NOT_EXIST_EXCEPTION"),

	BUSINESS_PARAM_NULL_EXCEPTION(500103, "BUSINESS_PARAM_NULL_EXCEPTION"),

	BUSINESS_DELETE_UNAVAILABLE_EXCEPTION(500104, "BUSINESS_DELETE_UNAVAILABLE_EXCEPTION"),

	BUSINESS_FAILURE_EXCEPTION(500104, "BUSINESS_FAILURE_EXCEPTION"),

	VALIDATION_EXCEPTION(500105, "VALIDATION_EXCEPTION"),

	BUSINESS_PHONE_PATTERN_ERROR_EXCEPTION(500106, "BUSINESS_PHONE_PATTERN_ERROR_EXCEPTION"),

	WRONG_STATUS(500107, "WRONG_STATUS"),

	BUSINESS_ERROR_CODE_EXCEPTION(500301, "BUSINESS_ERROR_CODE_EXCEPTION"),

	BUSINESS_ACCOUNT_OR_PASSWORD_ERROR_EXCEPTION(500302, "BUSINESS_ACCOUNT_OR_PASSWORD_ERROR_EXCEPTION"),

	ACCOUNT_DISABLED_EXCEPTION(500303, "ACCOUNT_DISABLED_EXCEPTION"),

	FILE_UPLOAD_EXCEPTION(400998, "FILE_UPLOAD_EXCEPTION"),

	FILE_DOWNLOAD_EXCEPTION(400999, "FILE_DOWNLOAD_EXCEPTION"),

	FILE_TRANSFERTO_EXCEPTION(401000, "FILE_TRANSFERTO_EXCEPTION"),

	UNKNOWN_EXCEPTION(500999, "UNKNOWN_EXCEPTION");

	private int code;
	private String message;

	private ResultCode(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * Null or "" returns null; otherwise surrounding whitespace is trimmed before parsing, so "
	 * 500105 " finds VALIDATION_EXCEPTION. Text that is not an integer, including whitespace only,
	 * makes Integer.parseInt throw NumberFormatException to the caller.
	 */
	public static ResultCode getResultCodeByCode(String code) {
		return !StringUtils.isEmpty(code) ? getResultCodeByCode(Integer.parseInt(code.trim())) : null;
	}

	/**
	 * Scans values() in declaration order and returns the first constant whose code matches, so a
	 * code with no constant, such as 404, gives null.
	 */
	public static ResultCode getResultCodeByCode(int code) {
		for (ResultCode resultCode : values()) {
			if (resultCode.code == code) {
				return resultCode;
			}
		}

		return null;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
