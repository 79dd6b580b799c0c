/*
 * Gives Gson the full generic type ArrayList of CustomMenu, which a plain class literal cannot
 * express.
 */
package com.jd.smart.fragment.detail;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.dev.CustomMenu;

import java.util.ArrayList;

class MenuTypeToken extends TypeToken<ArrayList<CustomMenu>> {
    final MenuResponseHandler handler;

    MenuTypeToken(MenuResponseHandler handler) {
        this.handler = handler;
    }
}
