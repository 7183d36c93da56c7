-- Seed data shared by the tests and the README's example run.
insert into t_meta_bizapp (fid, fnumber) values ('A1', 'hrpi');
insert into t_meta_entityobject (fid, fbizappid, fmodeltype) values ('hrpi_employee', 'A1', 'BaseFormModel'),
  ('hrpi_preworkexp', 'A1', 'BaseFormModel');
insert into t_sec_user (fid, fnumber, fname) values (1, 'u1', 'Alice'), (2, 'u2', 'Bob'), (3, 'u3', 'Carol');
insert into t_org_org (fid, fnumber, fname, fenable) values (100, 'root', 'Group', '1'), (101, 'sales', 'Sales', '1'),
  (102, 'east', 'Sales East', '1'), (103, 'frozen', 'Frozen', '1'), (104, 'old', 'Old', '0');
insert into t_org_structure (fid, forgid, fview, fparentid, fisfreeze, fbsed, fbsled) values
  (1, 100, 11, null, false, '2000-01-01', '2999-12-31'), (2, 101, 11, 100, false, '2000-01-01', '2999-12-31'),
  (3, 102, 11, 101, false, '2020-01-01', '2999-12-31'), (4, 103, 11, 100, true, '2000-01-01', '2999-12-31'),
  (5, 104, 11, 100, false, '2000-01-01', '2010-12-31'), (6, 104, 12, 100, false, '2000-01-01', '2999-12-31');
insert into t_perm_rolegroup (fid, fnumber, fname) values (1, 'G1', 'HR roles');
insert into t_perm_role (fid, fnumber, fname, fgroupid, fremark, fenable) values
  ('R1', 'hr_admin', '{"zh_CN":"HR管理员","en":"HR admin"}', 1, '{"en":"all"}', '1'),
  ('R2', 'hr_viewer', '{"zh_CN":"HR查看","en":"HR viewer"}', 1, null, '1'),
  ('R3', 'hr_old', '{"en":"old"}', null, null, '0');
insert into t_perm_rolepermdetial (fentryid, froleid, fbizappid, fentitytypeid, fpermitemid, fseq) values
  (1, 'R1', 'A1', 'hrpi_employee', 'VIEW', 1), (2, 'R2', 'A1', 'hrpi_employee', 'VIEW', 1),
  (3, 'R3', 'A1', 'hrpi_employee', 'VIEW', 1), (4, 'R1', 'A1', 'hrpi_employee', 'EDIT', 2);
insert into t_hrcs_role (fid, fisintersection) values ('R1', '0'), ('R2', '1'), ('R3', '0');
insert into t_hrcs_dimension (fid, fnumber, fname) values (1, 'adminorgteam', 'Admin org'), (2, 'structproject', 'Structure'),
  (3, 'laborstat', 'Labor relation status');
insert into t_hrcs_bucafunc (fid, fnumber, fbizappid, fentitytypeid) values (1, 'F_EMP', 'A1', 'hrpi_employee');
insert into t_hrcs_roledimension (fid, froleid, fdimensionid, fbucafuncid) values (1, 'R1', 1, 1), (2, 'R2', 1, 1);
insert into t_hrcs_userrolerelat (fid, fuserid, froleid, forgid, fcustomenable, fvalidstart, fvalidend, fcreatorid) values
  (1, 1, 'R1', 100, false, '2020-01-01', '2999-12-31', 1), (2, 2, 'R1', 101, true, '2020-01-01', '2999-12-31', 1),
  (3, 2, 'R2', 101, true, '2020-01-01', '2999-12-31', 1), (4, 3, 'R3', 100, false, '2020-01-01', '2999-12-31', 1);
insert into t_hrcs_userroledim (fentryid, fid, fbucafuncid, fdimensionid, fvalue, fincludesub, fseq) values
  (1, 2, 1, 1, '101', true, 1), (2, 3, 1, 1, '102', false, 1);
insert into t_hrcs_userpermfile (fid, fuserid, forgid, fpermfileenable, fusername) values
  (1, 1, 100, '1', 'Alice'), (2, 2, 101, '0', 'Bob');
insert into t_hrcs_entityctrl (fid, fentitytypeid, fbizappid) values (1, 'hrpi_employee', 'A1');
insert into t_hrcs_entityctrlentry (fentryid, fid, fpropkey, fdimensionid, fauthrange, fseq) values (1, 1, 'org', 1, '3', 1),
  (2, 1, 'laborrelstatus', 3, '1', 2);
insert into t_hrcs_orgtreepermcfg (fid, fentitytypeid, fpropkey) values (1, 'hrpi_employee', 'org');
insert into t_hrpi_employee (fid, fpersonid, fuserid, forgid, flaborrelstatusid) values
  (1001, 5001, 1, 101, 1), (1002, 5002, 2, 102, 1), (1003, 5003, null, 101, 2), (1004, 5004, 3, 103, 1);
insert into t_hrpi_preworkexp (fid, fpersonid, fiscurrentversion, fisabroadbackground) values
  (1, 5001, '1', '1'), (2, 5001, '1', '1'), (3, 5002, '0', '1'), (4, 5003, '1', '0');
insert into t_hrcs_orgstrategy (fid, forgid, fenable) values (5001, 100, '1'), (5002, 101, '0');
insert into t_hrcs_orgstrategyentry (fentryid, fid, fstrategytype, fbusinesstype, fbusinessobject, fhrbuid, fseq) values
  (5001, 5001, '1', 7, null, 100, 1), (5002, 5001, '2', 7, null, 101, 2), (5003, 5001, '1', 7, 9, 102, 3),
  (5004, 5002, '1', 8, null, 101, 1);
insert into t_hrcs_userpermfile (fid, fuserid, forgid, fpermfileenable, fusername) values (3000, 2, 102, '0', 'Bob');
insert into t_meta_entityobject (fid, fbizappid, fmodeltype) values ('hrcs_entityctrl', 'A1', 'VirtualEntityModel');
insert into t_perm_rolepermdetial (fentryid, froleid, fbizappid, fentitytypeid, fpermitemid, fseq) values
  (4001, 'R1', 'A1', 'hrpi_preworkexp', 'QUERY', 3);
insert into t_hrcs_bucafunc (fid, fnumber, fbizappid, fentitytypeid) values (4001, 'F_EXP', 'A1', 'hrpi_preworkexp');
insert into t_hrcs_roledimension (fid, froleid, fdimensionid, fbucafuncid) values (4001, 'R1', 1, 4001), (4002, 'R1', 2, 4001);
insert into t_hrcs_userrolerelat (fid, fuserid, froleid, forgid, fcustomenable, fvalidstart, fvalidend, fcreatorid) values
  (4001, 2, 'R1', 102, true, '2020-01-01', '2999-12-31', 1), (4002, 2, 'R1', 103, true, '2020-01-01', '2021-12-31', 1);
insert into t_hrcs_userroledim (fentryid, fid, fbucafuncid, fdimensionid, fvalue, fincludesub, fseq) values
  (4001, 4001, 4001, 1, '100', true, 1), (4002, 4001, 4001, 2, '11', false, 2), (4003, 4002, 4001, 1, '103', false, 1);
insert into t_hrcs_entityctrl (fid, fentitytypeid, fbizappid) values (4001, 'hrpi_preworkexp', 'A1');
insert into t_hrcs_entityctrlentry (fentryid, fid, fpropkey, fdimensionid, fauthrange, fseq) values
  (4001, 4001, 'org', 1, '1', 1), (4002, 4001, 'org', 2, '2', 2);
insert into t_hrcs_virfieldpermitem (fid, fentitytypeid, foldpermitemid, fnewpermitemid) values (4001, 'hrpi_preworkexp', 'LOOK', 'QUERY');
