/*
 * Stand-in for the HR base platform's micro-service result: a plain bean.
 */
package kd.hr.hbp.common.mservice;

import kd.hr.hbp.common.api.EnumResponseCode;

public class HRMServiceResult {

    private boolean success;
    private String code;
    private String message;
    private Object data;

    public static HRMServiceResult success(Object data) {
        HRMServiceResult result = new HRMServiceResult();
        result.success = true;
        result.code = EnumResponseCode.SUCCESS.getCode();
        result.data = data;
        return result;
    }

    public static HRMServiceResult fail(String message) {
        HRMServiceResult result = new HRMServiceResult();
        result.code = EnumResponseCode.FAIL.getCode();
        result.message = message;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
