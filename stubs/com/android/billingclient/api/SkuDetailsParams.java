// Stand-in for Play Billing: which SKUs querySkuDetailsAsync asks for.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {

    final List<String> skus = new ArrayList<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        /**
         * Ignores the SKU type, which Play Billing keeps on the params.
         */
        public Builder setType(String skuType) {
            return this;
        }

        public Builder setSkusList(List<String> skus) {
            params.skus.clear();
            params.skus.addAll(skus);
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
