/*
 * Plain data holder for one net print history record, with a reference to the history database it
 * came from.
 */
package jp.brilavia.toycam.util;

public class NetPrintHistoryEntry {
    final NetPrintHistoryDb db;
    public String printId;
    public long timestamp;
    public String thumbnail;
    public String accessKey;

    public NetPrintHistoryEntry(NetPrintHistoryDb db, String printId, long timestamp, String thumbnail, String accessKey) {
        this.db = db;
        this.printId = printId;
        this.timestamp = timestamp;
        this.thumbnail = thumbnail;
        this.accessKey = accessKey;
    }
}
