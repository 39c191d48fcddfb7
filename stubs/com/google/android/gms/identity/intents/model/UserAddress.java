// Stand-in for the Google Pay client: a shipping or billing address.
package com.google.android.gms.identity.intents.model;

import java.io.Serializable;

/**
 * Public settable fields and Serializable here, unlike the Play services class, which is a
 * Parcelable read only through getters.
 */
public final class UserAddress implements Serializable {

    public String name;
    public String address1;
    public String address2;
    public String address3;
    public String address4;
    public String address5;
    public String administrativeArea;
    public String locality;
    public String countryCode;
    public String postalCode;
    public String sortingCode;
    public String phoneNumber;
    public String emailAddress;
    public String companyName;
    public boolean postBox;

    public String getName() {
        return name;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }

    public String getAddress4() {
        return address4;
    }

    public String getAddress5() {
        return address5;
    }

    public String getAdministrativeArea() {
        return administrativeArea;
    }

    public String getLocality() {
        return locality;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getSortingCode() {
        return sortingCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getCompanyName() {
        return companyName;
    }

    public boolean isPostBox() {
        return postBox;
    }
}
