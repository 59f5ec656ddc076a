// Stand-in for the platform SDK's purchase description passed to snailUniPay.
package com.tortetro.mobilesdk.entry;

public class SnailBuyInfo {
    private String serial;
    private String productId;
    private String productName;
    private float productPrice;
    private String payDescription;

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getSerial() {
        return serial;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductPrice(float productPrice) {
        this.productPrice = productPrice;
    }

    public float getProductPrice() {
        return productPrice;
    }

    public void setPayDescription(String payDescription) {
        this.payDescription = payDescription;
    }

    public String getPayDescription() {
        return payDescription;
    }
}
