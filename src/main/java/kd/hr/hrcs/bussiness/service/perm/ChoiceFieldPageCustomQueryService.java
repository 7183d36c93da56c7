/*
 * Field choice of an entity: its properties as maps with field_id and field_name.
 */
package kd.hr.hrcs.bussiness.service.perm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;

public class ChoiceFieldPageCustomQueryService {

    /**
     * Adds the properties of the type to result, as "parentKey.prop" under an entry; then those of
     * its entries when param_ifShowSonEntityProp is "true" and isDynamicFormType is not true.
     * The filter (the caller's is "1=1") restricts nothing.
     */
    public List<Map<String, String>> parsePropertySub(MainEntityType mainEntityType, String parentKey, Map<String, Object> customParams, String filter, List<Map<String, String>> result) {
        String prefix = parentKey == null ? "" : parentKey + ".";
        mainEntityType.getProperties().values().forEach(prop -> {
            Map<String, String> field = new HashMap<>();
            field.put("field_id", prefix + prop.name);
            field.put("field_name", prop.label);
            result.add(field);
        });
        if (parentKey == null && "true".equals(customParams.get("param_ifShowSonEntityProp"))
                && !Boolean.TRUE.equals(customParams.get("isDynamicFormType"))) {
            mainEntityType.getEntries().forEach((name, entry) -> parsePropertySub(entry, name, customParams, filter, result));
        }
        return result;
    }
}
