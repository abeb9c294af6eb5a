/*
 * An immutable, serializable value that holds an account allocation id, its allocation methods and
 * an allocation percent. equals and hashCode both cover all three fields and accept nulls through
 * Objects.
 */
package cylerel.shared.activity.orders;

import java.io.Serializable;
import java.util.Objects;

public final class OrderAccountData implements Serializable {
    public final String accountAllocId;
    public final String allocationMethods;
    public final Double allocPercent;

    public OrderAccountData(String accountAllocId, String allocationMethods, Double allocPercent) {
        this.accountAllocId = accountAllocId;
        this.allocationMethods = allocationMethods;
        this.allocPercent = allocPercent;
    }

    public final String getAccountAllocId() {
        return this.accountAllocId;
    }

    public final String getAllocationMethods() {
        return this.allocationMethods;
    }

    public final Double getAllocPercent() {
        return this.allocPercent;
    }

    @Override
    public boolean equals(Object other) {
        // A null or a different type gives false. The Double is compared with Double.equals, so
        // 0.0 and -0.0 differ while NaN equals NaN.
        if (!(other instanceof OrderAccountData)) {
            return false;
        } else {
            return Objects.equals(this.accountAllocId, ((OrderAccountData)other).accountAllocId) && Objects.equals(this.allocationMethods, ((OrderAccountData)other).allocationMethods) && Objects.equals(this.allocPercent, ((OrderAccountData)other).allocPercent);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal instances hash alike.
        return Objects.hash(new Object[]{this.accountAllocId, this.allocationMethods, this.allocPercent});
    }
}
