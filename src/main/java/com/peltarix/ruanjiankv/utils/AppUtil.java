package com.peltarix.ruanjiankv.utils;

import com.arialyy.aria.core.common.AbsEntity;

public class AppUtil {

    /**
     * An entity can be acted on once Aria has stored it, which gives it an id other than -1.
     */
    public static boolean checkEntityValid(AbsEntity entity) {
        return entity != null && entity.getId() != -1;
    }
}
