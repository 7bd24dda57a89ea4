/*
 * Holds up to three arbitrary objects that describe an operation's input. equals and hashCode
 * compare all three slots and treat null as a value, so two parameter sets built from equal
 * objects are interchangeable, for example as map keys.
 */
package com.alvetro.niuwa.module.story.data.live;

public class LiveDataParameters {

    /**
     * All three slots are null, so it equals any other LiveDataParameters whose slots are all
     * null.
     */
    public static final LiveDataParameters NO_PARAMETERS = new LiveDataParameters(null, null, null);

    protected Object one;
    protected Object two;
    protected Object three;

    public LiveDataParameters(Object one) {
        this.one = one;
    }

    /**
     * Package-private, like the three-argument constructor, so code outside this package can only
     * build one-object parameters.
     */
    LiveDataParameters(Object one, Object two) {
        this.one = one;
        this.two = two;
    }

    LiveDataParameters(Object one, Object two, Object three) {
        this.one = one;
        this.two = two;
        this.three = three;
    }

    public Object getFirst() {
        return one;
    }

    public Object getSecond() {
        return two;
    }

    public Object getThird() {
        return three;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof LiveDataParameters)) {
            return false;
        }

        LiveDataParameters p2 = (LiveDataParameters) obj;

        if (one != null ? !one.equals(p2.one) : p2.one != null) {
            return false;
        }
        if (three != null ? !three.equals(p2.three) : p2.three != null) {
            return false;
        }
        if (two != null ? !two.equals(p2.two) : p2.two != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three slots that equals compares, using the usual multiplier of 31, so
        // equal parameter sets get equal hash codes.
        int result = one != null ? one.hashCode() : 0;
        result = 31 * result + (two != null ? two.hashCode() : 0);
        result = 31 * result + (three != null ? three.hashCode() : 0);
        return result;
    }
}
