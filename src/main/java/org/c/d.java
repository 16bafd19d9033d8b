package org.c;

/**
 * The subscription handed to Observer.onSubscribe.
 */
public interface d {
}
