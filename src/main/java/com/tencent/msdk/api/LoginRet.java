/*
 * Holds a login result: the identity strings default to empty, and the tokens sit in a Vector
 * tagged by the two type constants. Lookups scan that vector and fall back to an empty string or
 * zero when a type is absent.
 */
package com.tencent.msdk.api;

import java.util.Vector;

public class LoginRet {
    public static final int ACCESS_TOKEN = 1;
    public static final int PAY_TOKEN = 2;

    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public String user_id = "";
    public Vector<TokenRet> token = new Vector<TokenRet>();

    public static class TokenRet {
        public int type;
        public String value;
        public long expiration;

        public TokenRet(int type, String value, long expiration) {
            this.type = type;
            this.value = value;
            this.expiration = expiration;
        }
    }

    private TokenRet find(int type) {
        // Returns the first token of the type, so a later duplicate is never seen.
        for (TokenRet t : token) {
            if (t.type == type) {
                return t;
            }
        }
        return null;
    }

    public String getTokenByType(int type) {
        TokenRet t = find(type);
        return t == null ? "" : t.value;
    }

    public long getTokenExpireByType(int type) {
        TokenRet t = find(type);
        return t == null ? 0 : t.expiration;
    }

    public String toLogStr() {
        // Logs only the expiry times; the token values and pf_key are left out.
        return "LoginRet open_id: " + open_id + " pf: " + pf + " user_id: " + user_id
                + " access token expire: " + getTokenExpireByType(ACCESS_TOKEN)
                + " pay token expire: " + getTokenExpireByType(PAY_TOKEN);
    }
}
