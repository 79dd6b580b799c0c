package com.jd.smart.model.home;

import java.io.Serializable;
import java.util.List;

/**
 * The card list as listCards sends it; cached per user so the home shows it before the
 * network answers.
 */
public class CardModel implements Serializable {

    private List<CardCell> cards;

    public List<CardCell> getCards() {
        return cards;
    }

    public void setCards(List<CardCell> cards) {
        this.cards = cards;
    }
}
