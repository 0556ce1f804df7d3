package resources;

/**
 * Anchor for the program's resources: {@code Im.class.getResource(...)} finds the help pages and
 * images under the package folder {@code resources}.
 */
public final class Im {
    private Im() {}
}
