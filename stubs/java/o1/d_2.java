// Stand-in for the FastBle library (not served here): the scan rule the manager keeps.
package o1;

import java.util.UUID;

public class d_2 {
    /** Service UUIDs a device must advertise (any of them); null or empty for all. */
    public UUID[] a;
    /** Name prefixes (any of them); null or empty for all. */
    public String[] b;
    /** Only this MAC; null or empty for all. */
    public String c;
    /** Fuzzy name match (kept for the callers; names always match by prefix). */
    public boolean d;
    /** Connect with autoConnect. */
    public boolean e;
    /** Scan time in ms; 0 or less scans until stopped. */
    public long f = 10000L;
}
