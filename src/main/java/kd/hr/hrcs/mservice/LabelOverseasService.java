/*
 * Finds which of the given employee ids have overseas experience and returns them. It queries the
 * hr database for employees whose person has at least one current-version previous-work-experience
 * row flagged as abroad.
 */
package kd.hr.hrcs.mservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.hr.hbp.common.util.HRDBUtil;

/**
 * 有海外经历的人员标签.
 */
public class LabelOverseasService {

    /**
     * 是否有海外经历判断
     *
     * @return 有海外经历的人员id
     */
    public List<Object> findMatchPks(String mainEntityNumber, DynamicObject labelObject, DynamicObject labelValue,
                                     List<Object> pkList) {
        List<Object> resultList = new ArrayList<>(16);
        //计算满足规则的人员id
        if (pkList == null || pkList.size() == 0) {
            // Returns before any SQL is built, because an IN clause with no placeholders could not
            // be formed.
            return resultList;
        }
        List<String> placeholderList = new ArrayList<>(16);
        // One placeholder per id, e.g. three ids give "?,?,?", and pkList.toArray() binds the
        // values in the same order.
        pkList.forEach(item -> placeholderList.add("?"));
        String ids = String.join(",", placeholderList);
        String selectSql = "select emp.fid,count(*) as cnt from t_hrpi_employee emp, t_hrpi_preworkexp pexp where " +
                "emp.fpersonid = pexp.fpersonid and pexp.fiscurrentversion = '1' and " +
                "pexp.fisabroadbackground = '1'"
                + " and emp.fid in (" + ids + ") group by emp.fid having count(*) > 0";
        DataSet dataSet = HRDBUtil.queryDataSet("hrcslabeloverseas",
                DBRoute.of("hr"), selectSql, pkList.toArray());
        // Only employees with a matching row come back, so ids without overseas experience are
        // simply left out of the list.
        try {
            for (Row row : dataSet) {
                resultList.add(row.getLong("fid"));
            }
        } finally {
            dataSet.close();
        }
        return resultList;
    }
}
