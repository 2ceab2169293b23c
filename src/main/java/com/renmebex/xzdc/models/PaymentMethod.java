/*
 * Plain holder for one payment option: a boxed Integer logo value, a name, a code and a selected
 * flag that setSelected can flip. It has no JSON annotations and no Parcelable support.
 */
package com.renmebex.xzdc.models;

public class PaymentMethod {

    /**
     * Boxed, so it can be null, and unboxing it into an int would then throw.
     */
    Integer paymentLogo;
    String paymentName;
    boolean isSelected;
    String paymentCode;

    public PaymentMethod(Integer paymentLogo, String paymentName, boolean isSelected, String paymentCode) {
        this.paymentLogo = paymentLogo;
        this.paymentName = paymentName;
        this.isSelected = isSelected;
        this.paymentCode = paymentCode;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public Integer getPaymentLogo() {
        return paymentLogo;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public boolean isSelected() {
        return isSelected;
    }



    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public void setPaymentLogo(Integer paymentLogo) {
        this.paymentLogo = paymentLogo;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    /**
     * Changes only this instance's flag; other PaymentMethod objects keep theirs, so any
     * single-choice rule has to be kept by the caller.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
