// Stand-in for the platform's CacheHint: options of DataSet.cache (none are needed in memory).
package kd.bos.algo;

public class CacheHint {
}
