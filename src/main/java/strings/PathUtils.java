package strings;

/**
 * Path building: appends the separator and the name to the folder already in the builder.
 */
public class PathUtils {

    /** For example "/a/ota" with "/" and "hgcs.gtp" gives "/a/ota/hgcs.gtp". */
    public static String join(StringBuilder dir, String separator, String name) {
        return dir.append(separator).append(name).toString();
    }
}
