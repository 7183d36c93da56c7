/*
 * Stand-in for the HR base platform's data helper of one entity, over the ORM stand-in. Queries
 * give whole objects, so every selected field (dotted paths too) can be read from them.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject queryOne(Object pk) {
        return ORM.loadById(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        List<DynamicObject> objects = ORM.query(entityName, filters, null);
        return objects.isEmpty() ? null : objects.get(0);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, new QFilter[]{filter});
    }

    public DynamicObject loadSingle(Object pk) {
        return ORM.loadById(entityName, pk);
    }

    public boolean isExists(QFilter[] filters) {
        return !ORM.query(entityName, filters, null).isEmpty();
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return ORM.query(entityName, filters, null).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return query(selectFields, filters);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        DynamicObjectCollection collection = new DynamicObjectCollection(ORM.type(entityName));
        collection.addAll(ORM.query(entityName, filters, null));
        return collection;
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(null, filters);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(ORM.type(entityName));
    }

    public void saveOne(DynamicObject object) {
        ORM.save(object);
    }

    public void delete(List<Object> pks) {
        ORM.delete(entityName, pks);
    }
}
