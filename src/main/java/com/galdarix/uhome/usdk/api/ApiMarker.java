/*
 * Declares an empty package-private class with no members.
 */
package com.galdarix.uhome.usdk.api;

class ApiMarker {
}
