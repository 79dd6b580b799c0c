/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.jd.smart.activity;

class UnusedHolder {
}
