package vax.sys;

import vax.app.VaxApp;

public class PathUtils {

    public static String normalize(final String filename) {
        // The pattern matches a whole segment other than "." or ".." followed by "/../", such as
        // "b/../" or "v1.2/../".
        return VaxApp.getRegexUtils().removeRepeatedly("(?<![^\\/])(?!\\.\\.?\\/)[^\\/]+\\/\\.\\.\\/", filename);
    }

    private PathUtils() {
        throw new UnsupportedOperationException();
    }
}
