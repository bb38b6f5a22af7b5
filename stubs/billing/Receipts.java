// Part of the billing stand-in (see com.android.vending.billing.IInAppBillingService): the
// purchase tokens that the store has issued, which the stand-in server's receipt check accepts.
// The store stand-in answers unpaid and issues none; only a test's own paid store does.
package billing;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Receipts {
    private static final Map<String, String> PRODUCT_BY_TOKEN = new ConcurrentHashMap<>();

    private Receipts() {
    }

    /** Issues a purchase token for a product. */
    public static String issue(String productId) {
        String token = "purchase-" + UUID.randomUUID();
        PRODUCT_BY_TOKEN.put(token, productId);
        return token;
    }

    /** True if the store issued this token for this product. */
    public static boolean isIssued(String token, String productId) {
        return token != null && productId != null && productId.equals(PRODUCT_BY_TOKEN.get(token));
    }
}
