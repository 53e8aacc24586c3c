// Stand-in for the FastBle library (not served here): the scan rule the manager keeps.
package com.clj.fastble.scan;

import java.util.UUID;

public class BleScanRuleConfig {
    /** Service UUIDs a device must advertise (any of them); null or empty for all. */
    public UUID[] serviceUuids;
    /** Name prefixes (any of them); null or empty for all. */
    public String[] deviceNames;
    /** Only this MAC; null or empty for all. */
    public String deviceMac;
    /** Fuzzy name match (kept for the callers; names always match by prefix). */
    public boolean fuzzy;
    /** Connect with autoConnect. */
    public boolean autoConnect;
    /** Scan time in ms; 0 or less scans until stopped. */
    public long scanTimeOut = 10000L;
}
