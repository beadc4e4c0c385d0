/*
 * Static settings read by SDKDelegate: a channel string and a table of price-to-Google-SKU rows.
 * getAppstoreId compares column 0 as exact text and returns column 1 of the first matching row, so
 * row order matters only if a price repeats.
 */
package com.dravirel.xjhx;

public class SyConfig {
    /**
     * Passed as the last argument of morePay in the OtherPayRequest branch; the field is public
     * and not final, so it can be reassigned before that call.
     */
    public static String channel = "xj_eyou_test_tw";

    //价格 -> Google商品ID
    public static String [][] appstore_ids= new String[][]{
                {"19.9","com.zalbezo.rzhp.60"}
                ,{"49.9","com.zalbezo.rzhp.150"}
                ,{"149.9","com.zalbezo.rzhp.450"}
                ,{"299.9","com.zalbezo.rzhp.890"}
                ,{"499.9","com.zalbezo.rzhp.1490"}
                ,{"999.9","com.zalbezo.rzhp.2990"}
                ,{"9.9","com.zalbezo.rzhp.30"}
                ,{"29.9","com.zalbezo.rzhp.90"}
                ,{"39.9","com.zalbezo.rzhp.120"}
                ,{"59.9","com.zalbezo.rzhp.180"}
                ,{"69.9","com.zalbezo.rzhp.210"}
                ,{"79.9","com.zalbezo.rzhp.240"}
                ,{"89.9","com.zalbezo.rzhp.270"}
                ,{"99.9","com.zalbezo.rzhp.300"}
                ,{"109.9","com.zalbezo.rzhp.330"}
                ,{"199.9","com.zalbezo.rzhp.600"}
                ,{"399.9","com.zalbezo.rzhp.1190"}
                ,{"599.9","com.zalbezo.rzhp.1790"}
                ,{"699.9","com.zalbezo.rzhp.2090"}
                ,{"799.9","com.zalbezo.rzhp.2390"}
                ,{"899.9","com.zalbezo.rzhp.2690"}

        };
    }
