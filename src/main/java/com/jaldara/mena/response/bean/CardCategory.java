/*
 * Named group of cards; the list stays null when the reply omits it.
 */
package com.jaldara.mena.response.bean;

import java.util.List;

public class CardCategory {

    private String name;
    private List<Card> cards;

    public String getName() {
        return name;
    }

    public List<Card> getCards() {
        return cards;
    }
}
