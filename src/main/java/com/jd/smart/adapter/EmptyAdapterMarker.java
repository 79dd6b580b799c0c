/*
 * Declares a package-private class that has no members at all.
 */
package com.jd.smart.adapter;

class EmptyAdapterMarker {
}
