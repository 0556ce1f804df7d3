package utils;

// TODO(skeleton): issue 5 fills this class.
public class FngrPrntAttributes implements Comparable<FngrPrntAttributes> {
    public final String name;
    public final String digest;

    public FngrPrntAttributes(String name, long lastModified, String digest) {
        this.name = name;
        this.digest = digest;
    }

    @Override
    public int compareTo(FngrPrntAttributes o) { return 0; }
}
