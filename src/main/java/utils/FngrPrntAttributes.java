package utils;

/**
 * One file's fingerprint: its path, its last-modified time and the hex of its digest. Ordered by
 * path.
 */
public class FngrPrntAttributes implements Comparable<FngrPrntAttributes> {
    public final String name;
    public final long lastModified;
    public final String digest;

    public FngrPrntAttributes(String name, long lastModified, String digest) {
        this.name = name;
        this.lastModified = lastModified;
        this.digest = digest;
    }

    @Override
    public int compareTo(FngrPrntAttributes o) {
        return name.compareTo(o.name);
    }
}
