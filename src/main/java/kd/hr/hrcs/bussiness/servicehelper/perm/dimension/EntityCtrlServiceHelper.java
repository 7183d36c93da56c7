/*
 * Placeholder until its issue lands: called signatures only.
 */
package kd.hr.hrcs.bussiness.servicehelper.perm.dimension;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class EntityCtrlServiceHelper {

    public static List<Map<String, Object>> getCtrlDimensionByEntity(String entityNumber, String propKey) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static Map<String, Map<String, Object>> getPropDimensionMappingByEntity(String entityNumber) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static boolean isDynOrVir(DynamicObject entityObject) {
        throw new UnsupportedOperationException("not yet written");
    }
}
