/*
 * Holds one receipt entry: outlet name, an int status code, points, date, receipt number and
 * receipt ID, with every value except status kept as a string. It does not extend SugarRecord,
 * unlike the outlet, program and reward classes. The no-argument constructor leaves the strings
 * null and status at 0, and the setters fill them afterwards.
 */
package com.quasario.consumer.utilities.object;

public class ReceiptHistory {

    private int status;
    private String outletName, point, receiptDate, receiptNo, receiptID;

    public ReceiptHistory() {

    }

    /**
     * The parameter order is not the field order: status is second and receiptID is last. Swapping
     * receiptNo and receiptID at a call site would still compile, since both are strings.
     */
    public ReceiptHistory(String outletName, int status, String point, String receiptDate, String receiptNo,  String receiptID) {
        this.outletName = outletName;
        this.status = status;
        this.point = point;
        this.receiptDate = receiptDate;
        this.receiptNo = receiptNo;
        this.receiptID = receiptID;
    }

    public int getStatus() {
        return status;
    }

    public String getOutletName() {
        return outletName;
    }

    public String getPoint() {
        return point;
    }

    public String getReceiptDate() {
        return receiptDate;
    }

    public String getReceiptID() {
        return receiptID;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setOutletName(String outletName) {
        this.outletName = outletName;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public void setReceiptDate(String receiptDate) {
        this.receiptDate = receiptDate;
    }

    public void setReceiptID(String receiptID) {
        this.receiptID = receiptID;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
