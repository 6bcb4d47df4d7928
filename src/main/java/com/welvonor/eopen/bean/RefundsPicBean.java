/*
 * Holds one product_pic String, stored and returned as given with no checks.
 */
package com.welvonor.eopen.bean;

/**
 * 获取退款图片Bean
 *
 */
public class RefundsPicBean {
    private String product_pic;

    public String getProduct_pic() {
        return product_pic;
    }

    public void setProduct_pic(String product_pic) {
        this.product_pic = product_pic;
    }
}
