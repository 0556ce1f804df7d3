package utils.props;

import utils.Archiver;

// TODO(skeleton): issue 6 fills this class.
public final class PropsZC {
    public static PropsZC getProps() { return null; }

    public static PropsZC reSetProps(String fileName) { return null; }

    public String getDirInputRoot() { return null; }

    public String getEncOutputDir() { return null; }

    public String getDirArchive() { return null; }

    public String getExtensionsIncluded() { return null; }

    public String getSecKeyAlias() { return null; }

    public Archiver.Policy getArc_DelPolicy() { return null; }
}
