/*
 * Purchase fields the game fills in for eyouPay, eyouPrePay and freePurchase; all are plain
 * strings.
 */
package com.zalbezo.gp.model;

public class PayParam {
    public String serverId;
    public String roleid;
    public String sdkuid;
    public String product;
    public String amount;
    public String googleSku;
    public String cpOrderId;
    public String ctext;
}
