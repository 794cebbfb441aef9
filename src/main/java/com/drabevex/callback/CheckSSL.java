/*
 * Marker interface with no methods; implementing it requires nothing.
 */
package com.drabevex.callback;

public interface CheckSSL {
}
