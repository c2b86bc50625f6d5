package com.BellaVo;

public final class Manifest {
    public static final class permission {
        /**
         * The value is this package name, com.BellaVo, followed by .permission.C2D_MESSAGE.
         */
        public static final String C2D_MESSAGE="com.BellaVo.permission.C2D_MESSAGE";
    }
}
