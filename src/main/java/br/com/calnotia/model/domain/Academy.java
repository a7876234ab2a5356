/*
 * Holds the data of an academy account: name, contract name, phone, document and logo, on top of
 * what BaseDomain provides.
 */
package br.com.calnotia.model.domain;

/**
 * Academia (conta de academia ou personal independente).
 */
public class Academy extends BaseDomain {

    private String name;
    private String contractName;
    private String phone;
    private String document;
    /**
     * The logo is raw image bytes; the getter and setter hand over the same array reference, not a
     * copy.
     */
    private byte[] logo;

    public Academy() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public byte[] getLogo() {
        return logo;
    }

    public void setLogo(byte[] logo) {
        this.logo = logo;
    }
}
