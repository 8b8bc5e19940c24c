/* Stand-in for the sharing service's SDK (not served). */
package com.facebook.model;

/**
 * Declares none of the SDK's getters, such as getId and getName.
 */
public interface GraphUser extends GraphObject {
}
