/*
 * Placeholder until its issue lands: called signatures only.
 */
package kd.hr.hrcs.bussiness.service.perm.check;

public class DimService {

    public static Long getDimIdByNumber(String dimNumber) {
        throw new UnsupportedOperationException("not yet written");
    }
}
