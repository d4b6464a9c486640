package vax.sys;

import vax.app.VaxApp;

public class PathUtils {

    public static String normalize(final String filename) {
        // The pattern matches a dot-free segment followed by "/../", such as "b/../".
        return VaxApp.getRegexUtils().removeRepeatedly("[^\\/.]*\\/\\.\\.\\/", filename);
    }

    private PathUtils() {
        throw new UnsupportedOperationException();
    }
}
