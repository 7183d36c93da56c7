/*
 * Stand-in for the HR base platform's dimension values of one check function in a user-role
 * assignment: a plain bean.
 */
package kd.hr.hbp.common.model.perm;

public class UserBucaPermDataParam {
}
