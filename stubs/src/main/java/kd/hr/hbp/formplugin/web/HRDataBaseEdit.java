// Stand-in for the HR platform's HRDataBaseEdit: base of base-data edit plug-ins.
package kd.hr.hbp.formplugin.web;

public abstract class HRDataBaseEdit extends HRDynamicFormBasePlugin {
}
