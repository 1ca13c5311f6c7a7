// Stand-in for the build-variant names of the outside build tool "ajtools".
package com.lucan.ajtools.tag;

public enum Indate {
    GAME, OUTER, JIAGU
}
