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

    public int compareTo(Object paramObject) {
        return compareWith((PhoneNumber) paramObject);
    }

    private PhoneNumber() {
    }

    public PhoneNumber(String paramString1, String paramString2) {
        if ((paramString1 == null) || (paramString1.length() != 2)) {
            throw new IllegalArgumentException("Invalid countryCode:" + paramString1);
        }
        this.countryCode = paramString1;
        this.nationalNumber = paramString2;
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

    public int compareWith(PhoneNumber paramPhoneNumber) {
        int i = this.countryCode.compareToIgnoreCase(paramPhoneNumber.countryCode);
        if (i == 0) {
            i = this.nationalNumber.compareToIgnoreCase(paramPhoneNumber.nationalNumber);
        }
        return i;
    }
}
