/*
 * Stand-in for the HR base platform's one assignment of a batch: a plain bean.
 */
package kd.hr.hbp.common.model.perm;

public class UserRoleBatchAssignBean {
}
