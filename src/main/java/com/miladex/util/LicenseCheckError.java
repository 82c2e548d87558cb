/*
 * Checked exception with no message or cause, so callers must declare or catch it.
 */
package com.miladex.util;

public class LicenseCheckError extends Exception {
    public LicenseCheckError() {
    }
}
