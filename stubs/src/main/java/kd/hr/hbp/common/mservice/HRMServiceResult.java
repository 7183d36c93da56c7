/*
 * Stand-in for the HR base platform's micro-service result: a plain bean.
 */
package kd.hr.hbp.common.mservice;

public class HRMServiceResult {

    private boolean success;
    private String code;
    private String message;
    private Object data;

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
