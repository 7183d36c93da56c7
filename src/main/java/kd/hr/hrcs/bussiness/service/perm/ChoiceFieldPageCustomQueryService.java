/*
 * Placeholder until its issue lands: called signatures only.
 */
package kd.hr.hrcs.bussiness.service.perm;

import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;

public class ChoiceFieldPageCustomQueryService {

    public List<Map<String, String>> parsePropertySub(MainEntityType mainEntityType, String parentKey, Map<String, Object> customParams, String filter, List<Map<String, String>> result) {
        throw new UnsupportedOperationException("not yet written");
    }
}
