package com.jd.smart.db;

import com.jd.smart.model.dev.DevFunction;

/**
 * Where the band function screen keeps each band's function settings.
 */
public interface FunctionStore {
    /** The band's settings; a new, empty one when none are stored. */
    DevFunction getFunction(String address);

    /** Stores the groups the update carries; false when the write failed. */
    boolean updateFunction(String address, DevFunction update);
}
