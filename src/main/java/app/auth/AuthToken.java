/*
 * Wraps one token string as a value object: equality, hash and text form all come from that string
 * through the Play services Objects helpers.
 */
package app.auth;

import com.google.android.gms.common.internal.Objects;

public class AuthToken {
    private String value;

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AuthToken)) {
            return false;
        }
        AuthToken that = (AuthToken) object;
        // Objects.equal treats two null values as equal, so tokens built from null match each
        // other.
        return Objects.equal(this.value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("token", value)
                .toString();
    }

    public AuthToken(String value) {
        this.value = value;
    }
}
