package com.ixritec.machtalk.util.export;

/**
 * Constants the app shares with the SDK.
 */
public final class Constant {

    /**
     * How the user logs in; the number goes into the login frame and is stored as "userType".
     */
    public enum USER_LOGIN_TYPE {
        NORMAL(1), WEIXIN(2);

        private final int type;

        USER_LOGIN_TYPE(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * @return the type with this number, or null when none has it.
         */
        public static USER_LOGIN_TYPE valueOf(int type) {
            for (USER_LOGIN_TYPE t : values()) {
                if (t.type == type) {
                    return t;
                }
            }
            return null;
        }
    }
}
