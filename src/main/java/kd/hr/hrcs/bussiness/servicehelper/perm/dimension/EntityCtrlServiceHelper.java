/*
 * Entity control: which property of an entity each dimension controls (hrcs_entityctrl), and
 * for which source (authrange "1" list, "2" F7, "3" both).
 */
package kd.hr.hrcs.bussiness.servicehelper.perm.dimension;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class EntityCtrlServiceHelper {

    /** The entity's control entries (only propKey's when given): dimension id, number, name, propkey, authrange. */
    public static List<Map<String, Object>> getCtrlDimensionByEntity(String entityNumber, String propKey) {
        List<Map<String, Object>> result = new ArrayList<>();
        DynamicObject[] ctrls = new HRBaseServiceHelper("hrcs_entityctrl").query("entryentity",
                new QFilter[]{new QFilter("entitytype", "=", entityNumber)});
        for (DynamicObject ctrl : ctrls) {
            for (DynamicObject entry : ctrl.getDynamicObjectCollection("entryentity")) {
                if (HRStringUtils.isEmpty(propKey) || HRStringUtils.equals(propKey, entry.getString("propkey"))) {
                    Map<String, Object> dimension = new LinkedHashMap<>();
                    dimension.put("dimensionId", entry.getLong("dimension.id"));
                    dimension.put("dimensionNumber", entry.getString("dimension.number"));
                    dimension.put("dimensionName", entry.getString("dimension.name"));
                    dimension.put("propKey", entry.getString("propkey"));
                    dimension.put("authRange", entry.getString("authrange"));
                    result.add(dimension);
                }
            }
        }
        return result;
    }

    /** The entity's control entries keyed by property key. */
    public static Map<String, Map<String, Object>> getPropDimensionMappingByEntity(String entityNumber) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        getCtrlDimensionByEntity(entityNumber, null).forEach(dimension -> result.put((String) dimension.get("propKey"), dimension));
        return result;
    }

    /** Whether a bos_entityobject is a dynamic form or a virtual entity, by its model type. */
    public static boolean isDynOrVir(DynamicObject entityObject) {
        return entityObject != null && ("DynamicFormModel".equals(entityObject.getString("modeltype"))
                || "VirtualEntityModel".equals(entityObject.getString("modeltype")));
    }
}
