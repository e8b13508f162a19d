/*
 * Stands in for com.baidu.location.Address (Baidu location SDK, served by no Maven registry): the
 * address of a fix, from Android's Geocoder.
 */
package com.baidu.location;

public class Address {
    public final String city;
    public final String district;

    public Address(String city, String district) {
        this.city = city;
        this.district = district;
    }
}
