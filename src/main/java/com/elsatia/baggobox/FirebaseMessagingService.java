/*
 * Declares a class with no fields or methods, so it adds no behavior.
 */
package com.elsatia.baggobox;

public class FirebaseMessagingService {
}
