// Stand-in for the value types of the outside build tool "ajtools".
package com.lucan.ajtools.tag;

public enum AJTag {
    INT
}
