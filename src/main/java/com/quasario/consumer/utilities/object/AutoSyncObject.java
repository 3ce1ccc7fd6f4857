/*
 * Plain mutable record of string identifiers for one program entry (program, merchant, voucher
 * number, gift-voucher stripes, database row, country index and program type), plus an integer
 * wallet status. Every field has a getter and a setter, and nothing is validated or converted.
 */
package com.quasario.consumer.utilities.object;

public class AutoSyncObject {
    private String  program_id;
    private String  merchant_id;
    private String  voucher_no;
    private String giftvoucher_stripes;
    private String  database_id;
    private String country_index;
    private String program_type;
    /**
     * Not among the constructor arguments, so it stays 0 until setWalletStatus is called.
     */
    private int walletStatus = 0;


    /**
     * Leaves every string null and walletStatus 0; callers fill the fields through the setters.
     */
    public AutoSyncObject() {
    }

    /**
     * Copies the seven strings as given, with no null or format checks; walletStatus keeps its
     * default of 0.
     */
    public AutoSyncObject(String program_id, String merchant_id, String voucher_no, String giftvoucher_stripes, String database_id,String country_index,String program_type) {
        this.program_id = program_id;
        this.merchant_id = merchant_id;
        this.voucher_no = voucher_no;
        this.giftvoucher_stripes = giftvoucher_stripes;
        this.database_id = database_id;
        this.country_index = country_index;
        this.program_type = program_type;
    }

    public String getProgram_id() {
        return program_id;
    }

    public void setProgram_id(String program_id) {
        this.program_id = program_id;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    /**
     * Returned exactly as stored, so a voucher number keeps any leading zeros or spaces it arrived
     * with.
     */
    public String getVoucher_no() {
        return voucher_no;
    }

    public void setVoucher_no(String voucher_no) {
        this.voucher_no = voucher_no;
    }

    public String getGiftvoucher_stripes() {
        return giftvoucher_stripes;
    }

    public void setGiftvoucher_stripes(String giftvoucher_stripes) {
        this.giftvoucher_stripes = giftvoucher_stripes;
    }

    public String getDatabase_id() {
        return database_id;
    }

    public void setDatabase_id(String database_id) {
        this.database_id = database_id;
    }

    public String getProgram_type() {
        return program_type;
    }

    public void setProgram_type(String program_type) {
        this.program_type = program_type;
    }

    public String getCountry_index() {
        return country_index;
    }

    public void setCountry_index(String country_index) {
        this.country_index = country_index;
    }

    public int getWalletStatus() {
        return walletStatus;
    }

    public void setWalletStatus(int walletStatus) {
        this.walletStatus = walletStatus;
    }
}
