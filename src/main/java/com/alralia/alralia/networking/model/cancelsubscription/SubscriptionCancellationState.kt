/*
 * Holds one boolean state; as a plain class it lacks data-class equality.
 */
package com.alralia.alralia.networking.model.cancelsubscription

class SubscriptionCancellationState(val state: Boolean)
