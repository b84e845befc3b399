/*
 * Holds a phone number as a two-character country code plus a national number. It supports
 * equality, hashing, copying and an ordering by country code first and national number second. The
 * fields are public and stay mutable after construction.
 */
package mobi.normerio.lib.phone;

import java.io.Serializable;
import java.util.regex.Pattern;

public final class PhoneNumber
        implements Serializable, Comparable {
    private static volatile boolean enabled = true;
    private static final Pattern NORMALIZE = Pattern.compile("[^0-9]");
    public String countryCode;
    public String nationalNumber;

    public Object clone() {
        return copy();
    }

    public int compareTo(Object other) {
        return compareWith((PhoneNumber) other);
    }

    private PhoneNumber() {
    }

    /**
     * A null country code is rejected, and so is one whose length is not exactly 2. The national
     * number is stored unchecked, so a null one later makes equals, hashCode and compareWith throw
     * NullPointerException.
     */
    public PhoneNumber(String countryCode, String nationalNumber) {
        if ((countryCode == null) || (countryCode.length() != 2)) {
            throw new IllegalArgumentException("Invalid countryCode:" + countryCode);
        }
        this.countryCode = countryCode;
        this.nationalNumber = nationalNumber;
    }

    public String toString() {
        return this.countryCode + '#' + this.nationalNumber;
    }

    public boolean equals(Object object) {
        if ((object instanceof PhoneNumber)) {
            PhoneNumber phoneNumber = (PhoneNumber) object;
            return (this.countryCode.equals(phoneNumber.countryCode)) && (this.nationalNumber.equals(phoneNumber.nationalNumber));
        }
        return false;
    }

    public int hashCode() {
        return this.countryCode.hashCode() + this.nationalNumber.hashCode();
    }

    public PhoneNumber copy() {
        return new PhoneNumber(this.countryCode, this.nationalNumber);
    }

    public int compareWith(PhoneNumber other) {
        // Case is ignored here, and the country code decides first. For example, ("US","5")
        // against ("us","7") ties on country, so the result is negative from "5" versus "7".
        int i = this.countryCode.compareToIgnoreCase(other.countryCode);
        if (i == 0) {
            i = this.nationalNumber.compareToIgnoreCase(other.nationalNumber);
        }
        return i;
    }
}
