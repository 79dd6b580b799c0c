/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.jd.smart.fragment.device_linkage;

class LinkagePlaceholder {
}
