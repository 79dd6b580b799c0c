/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.jd.smart.adapter;

class Placeholder {}
