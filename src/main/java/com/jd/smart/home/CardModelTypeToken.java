/*
 * Subclassing TypeToken lets Gson read CardModel as the target type through getType(), which
 * ListCardsHandler passes to fromJson.
 */
package com.jd.smart.home;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.home.CardModel;

class CardModelTypeToken extends TypeToken<CardModel> {
    final ListCardsHandler handler;

    CardModelTypeToken(ListCardsHandler handler) {
        super();
        this.handler = handler;
    }
}
