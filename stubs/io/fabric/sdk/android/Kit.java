package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit (io.fabric.sdk.android), the base of the services Fabric starts;
 * Fabric is not served here. Nothing is sent anywhere.
 */
public abstract class Kit {
}
