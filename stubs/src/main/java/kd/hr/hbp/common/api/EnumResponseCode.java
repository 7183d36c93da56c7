/*
 * Stand-in for the HR base platform's response codes.
 */
package kd.hr.hbp.common.api;

public enum EnumResponseCode {
    SUCCESS("200"), FAIL("500"), FAIL_501("501"), FAIL_502("502");

    private final String code;

    EnumResponseCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
