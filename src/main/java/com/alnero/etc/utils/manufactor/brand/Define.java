/*
 * Declares DevBrand, listing the two device brands GEMP and WJ.
 */
package com.alnero.etc.utils.manufactor.brand;

public class Define {
    public enum DevBrand {
        GEMP,
        WJ
    }
}
