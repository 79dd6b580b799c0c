/*
 * Empty package-private class with no members or behavior.
 */
package com.jd.smart.activity.cloud_car;

class CloudCarStub {
}
