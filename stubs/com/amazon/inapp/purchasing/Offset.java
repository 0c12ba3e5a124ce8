/*
 * Stand-in for the Amazon in-app purchasing SDK's Offset, which no registry serves: the place in a
 * user's purchase updates where the next page starts; here the count of receipts already given.
 */
package com.amazon.inapp.purchasing;

public final class Offset {
    public static final Offset BEGINNING = new Offset("0");

    private final String value;

    private Offset(String value) {
        this.value = value;
    }

    public static Offset fromString(String value) {
        return new Offset(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
