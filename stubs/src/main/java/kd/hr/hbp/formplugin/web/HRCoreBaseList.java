// Stand-in for the HR platform's HRCoreBaseList: base of list plug-ins.
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public abstract class HRCoreBaseList extends AbstractListPlugin {
}
