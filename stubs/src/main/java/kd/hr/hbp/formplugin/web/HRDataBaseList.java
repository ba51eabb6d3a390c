// Stand-in for the HR platform's HRDataBaseList: base of base-data list plug-ins.
package kd.hr.hbp.formplugin.web;

public abstract class HRDataBaseList extends HRCoreBaseList {
}
