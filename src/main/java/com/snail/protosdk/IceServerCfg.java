/*
 * Holds one ICE server's URI, user name and password as public fields.
 */
package com.snail.protosdk;

public class IceServerCfg {
    public String strUri;
    public String strUsr;
    public String strPwd;
}
