package com.renmebex.xzdc.models;

/**
 * A country from the en_world.json or zh_world.json asset. The code is kept as the asset has it
 * (lower case); callers upper-case it where needed.
 */
public class Country {

    String countryName;
    String code;

    public String getCode() {
        return code;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    /**
     * Spinners built on ArrayAdapter show this text, so it is the name alone.
     */
    @Override
    public String toString() {
        return countryName;
    }
}
