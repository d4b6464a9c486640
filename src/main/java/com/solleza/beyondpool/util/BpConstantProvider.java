/*
 * Supplies VaxApp with this game's fixed constants: an application name, a fixed number, a logging
 * URL and a path provider, the last created once per instance and returned on every call.
 */
package com.solleza.beyondpool.util;

import vax.app.VaxApp;
import vax.sys.PathProvider;

public class BpConstantProvider implements VaxApp.ConstantProvider {


    private final PathProvider pathProvider = new PathProvider.Generic();

    @Override
    public String getAppName() {
        return "BeyondPool3D";
    }

    @Override
    public int getMagicNumber() {
        return 8675309;
    }

    @Override
    public String getHttpLogUrlString() {
        return "http://applog.example/logger.php";
    }

    @Override
    public PathProvider getPathProvider() {
        return pathProvider;
    }
}
