/*
 * Where a permission question comes from: a list page or an F7 (selection) field. Its code is the
 * source key of the entity control (authrange 1 or 3 for the list, 2 or 3 for F7).
 */
package kd.hr.hrcs.common.constants;

public enum MethodSource {
    METHOD_LIST("list"), METHOD_F7("f7");

    private final String code;

    MethodSource(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
