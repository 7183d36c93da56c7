/*
 * Placeholder until its issue lands: called signatures only.
 */
package kd.hr.hrcs.bussiness.service.perm.check.helper;

public class DynamicFormHelper {

    public static String convertVirFieldEntityNewPermItem(String entityNumber, String permItemId) {
        throw new UnsupportedOperationException("not yet written");
    }
}
