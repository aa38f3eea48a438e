package com.welsatix.utils;

/** A fraction num/den (an aspect ratio or a frame rate); equal when numerator and denominator are. */
public class MTRational implements Cloneable {
    private final int num;
    private final int den;

    public MTRational(int num, int den) {
        this.num = num;
        this.den = den;
    }

    @Override
    public MTRational clone() throws CloneNotSupportedException {
        return (MTRational) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MTRational)) {
            return false;
        }
        MTRational other = (MTRational) obj;
        return num == other.num && den == other.den;
    }

    @Override
    public int hashCode() {
        return num * 31 + den;
    }

    @Override
    public String toString() {
        return num + "/" + den;
    }
}
