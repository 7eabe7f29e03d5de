/*
 * Province name with its list of City entries; the list starts null.
 */
package com.taltetro.tdhelper;

import java.util.List;

public class Province {
    public Province() {
    }

    public String name = "";

    public List<City> city;
}
