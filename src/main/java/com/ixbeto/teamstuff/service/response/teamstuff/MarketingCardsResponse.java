/*
 * Marketing cards with meta data extended by marketingCardChance; the meta field here hides the
 * one inherited from TeamstuffResponse.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import com.ixbeto.teamstuff.model.MarketingCard;

import java.util.List;

public class MarketingCardsResponse extends TeamstuffResponse {
    public List<MarketingCard> data;
    public MetaData meta;

    public class MetaData extends TeamstuffResponse.MetaData {
        public int marketingCardChance;
    }
}
