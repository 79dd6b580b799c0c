package com.jd.smart.config;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Fixed settings of the app. */
public class AppConstants {
    /**
     * Products whose devices take the access key as their local key unchanged; every other
     * device gets it encrypted. None at present.
     */
    public static final Set<String> PRODUCT_WHITELIST = Collections.unmodifiableSet(new HashSet<String>());
}
