/*
 * Holds one lookup result, set once in the constructor in field order and never changed.
 */
package com.cdnbye.core.b;

// The result of NetworkUtils.getIpInfo: where this client is and who serves it.
public class a_2 {

    public final String continent;
    public final String country;
    public final String isp;
    /**
     * Only the AS number as text, for example "64500" from "AS64500 Example Net", or null when no
     * number follows the AS prefix.
     */
    public final String as;
    public final float latitude;
    public final float longitude;
    public final boolean mobile;

    public a_2(String continent, String country, String isp, String as, float latitude, float longitude, boolean mobile) {
        this.continent = continent;
        this.country = country;
        this.isp = isp;
        this.as = as;
        this.latitude = latitude;
        this.longitude = longitude;
        this.mobile = mobile;
    }

}
