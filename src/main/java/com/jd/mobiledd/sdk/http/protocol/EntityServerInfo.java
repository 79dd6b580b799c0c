/*
 * Holds one server endpoint (host, port, protocol) with success and failure counters and a time
 * string. compareTo orders entries by success count, highest first. equals and hashCode use only
 * host and port, so two entries with different protocol, counters or time are still equal.
 */
package com.jd.mobiledd.sdk.http.protocol;

public class EntityServerInfo implements Comparable<EntityServerInfo> {
    public String host;
    /**
     * Stays -1 unless the three-argument constructor or a caller sets it.
     */
    public int port = -1;
    public String protocol;
    public int success = 0;
    public int failure = 0;
    public String time;

    public EntityServerInfo() {

    }

    public EntityServerInfo(String host, int port, String protocol) {
        this.host = host;
        this.port = port;
        this.protocol = protocol;
    }

    @Override
    public int compareTo(EntityServerInfo another) {
        // A larger success count on the other entry returns 1, so this one sorts after it; for
        // example, counts 5 and 3 put the 5-entry first. A null argument falls through to -1.
        if (another != null && this.success < another.success) {
            return 1;
        }
        if (another != null && this.success == another.success) {
            return 0;
        }
        return -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EntityServerInfo other = (EntityServerInfo) obj;
        if (host == null) {
            if (other.host != null)
                return false;
        } else if (!host.equals(other.host))
            return false;
        // Protocol, counters and time are deliberately not compared, matching hashCode below.
        if (port != other.port)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((host == null) ? 0 : host.hashCode());
        result = prime * result + port;
        return result;
    }

    @Override
    public String toString() {
        return "EntityServerInfo [host=" + host + ", port=" + port + "," + "protocol=" + protocol + ", success="
                + success + ", failure=" + failure + ", time=" + time + "]";
    }
}
