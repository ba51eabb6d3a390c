// Stand-in for the platform's PackageDataListener: told while a list control formats a cell of a row.
package kd.bos.entity.datamodel.events;

public interface PackageDataListener {
    void packageData(PackageDataEvent event);
}
