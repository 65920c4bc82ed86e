/*
 * Declares an empty package-private class with no fields or methods.
 */
package net.bravidex.object;

class EmergencyInfo$1 {}
