/*
 * Levels the app handles; each constant's name() is the key stored in settings and bundles.
 */
package com.pelvivan.rhb.util;

public enum RHBLevel{
    sixieme   ,
    cinquieme ,
    troisieme ,
    quatrieme ,
    tous      ,
    imagier   ;
}
