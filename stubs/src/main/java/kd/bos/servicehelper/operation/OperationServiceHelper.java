/*
 * Stand-in for the platform's operation service: the save operation, over the ORM stand-in.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class OperationServiceHelper {

    public static void executeOperate(String operation, String entityName, DynamicObject[] objects, OperateOption option) {
        if (!"save".equals(operation)) {
            throw new IllegalArgumentException("unsupported operation " + operation);
        }
        for (DynamicObject object : objects) {
            ORM.save(object);
        }
    }
}
