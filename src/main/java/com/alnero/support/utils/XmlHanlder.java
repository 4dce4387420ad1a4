/*
 * Returns the text between the first <name> open tag and the first </name> close tag of an XML
 * string, found by plain index search.
 */
package com.alnero.support.utils;

public class XmlHanlder {
    /**
     * 通过名字取值
     */
    public static String getValueByName(String name, String xml)
            throws Exception {
        String headstr = "<" + name + ">";
        String touhstr = "</" + name + ">";
        try {
            int start = xml.indexOf(headstr);
            // A missing open tag throws with index -1. For example, name "id" and
            // "<a><id>7</id></a>" return "7".
            if (start < 0) {
                throw new StringIndexOutOfBoundsException(start);
            }
            return xml.substring(start + headstr.length(),
                    xml.indexOf(touhstr));
        } catch (Exception e) {
            throw e;
        }
    }

}
