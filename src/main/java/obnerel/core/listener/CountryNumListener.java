/*
 * Callback that hands over a list of PhoneCode entries in one call.
 */
package obnerel.core.listener;

import obnerel.core.beans.PhoneCode;

import java.util.ArrayList;

public interface CountryNumListener {
    void getNumData(ArrayList<PhoneCode> codes);
}
