/*
 * Keeps a process-wide list of marketing cards and a show chance in static fields, loads both from
 * the marketing-card service, and decides whether and which card to show. loadCards fills that
 * state, shouldShow reads it, nextCard rotates through the list, and the instance methods build a
 * card's tip text and the action to run when it is clicked. createClickRunnable picks a screen
 * from the card type, then falls back to the card's URL, profile, team, club or event link, giving
 * null when no action applies.
 */
package com.ixbeto.teamstuff.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.clubs.ClubActivity;
import com.ixbeto.teamstuff.duties.MyDutiesActivity;
import com.ixbeto.teamstuff.events.EventActivity;
import com.ixbeto.teamstuff.events.clubs.ClubEventActivity;
import com.ixbeto.teamstuff.model.MarketingCard;
import com.ixbeto.teamstuff.payments.ManagePaymentsActivity;
import com.ixbeto.teamstuff.payments.MyPaymentsActivity;
import com.ixbeto.teamstuff.photos.PhotoActivity;
import com.ixbeto.teamstuff.profiles.ProfileActivity;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.resources.MarketingCardService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.MarketingCardsResponse;
import com.ixbeto.teamstuff.settings.SettingsActivity;
import com.ixbeto.teamstuff.teams.TeamActivity;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class MarketingCardHelper {

    /**
     * Shared by every instance; nextCard reorders this list in place.
     */
    protected static List<MarketingCard> cards;
    /**
     * -1 until loaded; any value of 0 or below keeps shouldShow false.
     */
    protected static int showPercent = -1;

    // A card is shown with a chance of showPercent out of 100.
    public static boolean shouldShow() {
        return hasCards() && showPercent > 0 && NumberUtils.randomInt(0, 100) <= showPercent;
    }

    /**
     * False for both a null list and an empty one.
     */
    protected static boolean hasCards() {
        return cards != null && cards.size() > 0;
    }

    public static void setCards(List<MarketingCard> cards) {
        MarketingCardHelper.cards = cards;
    }

    public static void setShowPercent(int showPercent) {
        MarketingCardHelper.showPercent = showPercent;
    }

    /**
     * Fetches the cards and the chance of showing one from the marketing-cards feed and keeps them
     * for shouldShow and nextCard. A failed fetch leaves the previous state.
     */
    public static void loadCards(Context context) {
        MarketingCardService.getMarketingCards(context, new TeamstuffCallback<MarketingCardsResponse>(false) {
            @Override
            public void onSuccess(ServiceResponse<MarketingCardsResponse> response) {
                MarketingCardsResponse result = response.result;
                if (result != null && result.data != null) {
                    // Copied into an ArrayList so nextCard can remove and add entries.
                    setCards(new ArrayList<>(result.data));
                    // A missing meta block sets the chance to -1, which keeps cards hidden even
                    // when some arrived.
                    setShowPercent(result.meta != null ? result.meta.marketingCardChance : -1);
                }
            }
        });
    }

    /**
     * Round-robin: returns the first card and moves it to the end, so [A, B, C] gives A and leaves
     * [B, C, A]. Only a null list is guarded here; remove(0) on an empty list throws, and
     * shouldShow is false for an empty list through hasCards.
     */
    public MarketingCard nextCard() {
        MarketingCard nextCard = null;

        if(cards != null) {
            nextCard = cards.remove(0);
            cards.add(nextCard);
        }

        return nextCard;
    }

    /**
     * When showMoreInfo is true the card's tip gets a space and the coloured more-info text
     * appended; a null showMoreInfo throws when it is unboxed.
     */
    public CharSequence buildTipText(Resources resources, MarketingCard card, Boolean showMoreInfo) {
        CharSequence tipText = card.tipText;

        if (showMoreInfo) {
            tipText = TextUtils.concat(tipText, " ", buildMoreInfoText(resources));
        }

        return tipText;
    }

    protected CharSequence buildMoreInfoText(Resources resources) {
        // The span covers the whole string; INCLUSIVE_EXCLUSIVE lets text inserted at its start
        // take the colour, but not text added at its end.
        SpannableString moreInfoText = new SpannableString(String.format("%s...", resources.getString(R.string.more_info)));
        moreInfoText.setSpan(new ForegroundColorSpan(resources.getColor(R.color.teamstuff_darkblue)), 0, moreInfoText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return moreInfoText;
    }

    /**
     * Returns null when click-through is disabled or no rule matches. Each runnable reads the card
     * fields only when it is run, and every intent it starts sets MENU_AVAILABLE to false.
     */
    public Runnable createClickRunnable(MarketingCard card, Activity activity) {
        Runnable runnable = null;

        if (card.clickThroughInfo.enabled) {
            // Known card types map to fixed screens; a type not listed leaves runnable null, so
            // the link fields below decide.
            switch (card.cardType) {
                case "notifications":
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ActivityNavigator.startActivity(activity, new Intent(activity, SettingsActivity.class) {
                                {
                                    putExtra("MENU_AVAILABLE", false);
                                    // Opens settings on the notification tab, whereas the
                                    // "languages" case opens settings at its default tab.
                                    putExtra(SettingsActivity.Companion.getInitialTabPositionExtra(), SettingsActivity.Companion.getNotificationTabPosition());
                                }
                            });
                        }
                    };
                    break;
                case "languages":
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ActivityNavigator.startActivity(activity, new Intent(activity, SettingsActivity.class) {
                                {
                                    putExtra("MENU_AVAILABLE", false);
                                }
                            });
                        }
                    };
                    break;
                case "photos_upload":
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ActivityNavigator.startActivity(activity, new Intent(activity, PhotoActivity.class) {
                                {
                                    putExtra("MENU_AVAILABLE", false);
                                }
                            });
                        }
                    };
                    break;
                case "magic_email":
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ActivityNavigator.startActivity(activity, new Intent(activity, TeamActivity.class) {
                                {
                                    putExtra("MENU_AVAILABLE", false);
                                    putExtra("id", card.clickThroughInfo.teamId);
                                    // Opens the team screen with the contact editor requested
                                    // through the trigger key.
                                    putExtra(TeamActivity.Companion.getTriggerEditContactKey(), true);
                                }
                            });
                        }
                    };
                    break;
                case "payments_manage":
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ActivityNavigator.startActivity(activity, new Intent(activity, ManagePaymentsActivity.class) {
                                {
                                    putExtra("MENU_AVAILABLE", false);
                                }
                            });
                        }
                    };
                    break;
                case "duties":
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ActivityNavigator.startActivity(activity, new Intent(activity, MyDutiesActivity.class) {
                                {
                                    putExtra("MENU_AVAILABLE", false);
                                }
                            });
                        }
                    };
                    break;
                case "payments_did_you_know":
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ActivityNavigator.startActivity(activity, new Intent(activity, MyPaymentsActivity.class) {
                                {
                                    putExtra("MENU_AVAILABLE", false);
                                }
                            });
                        }
                    };
                    break;
                case "co_managing_kids":
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ActivityNavigator.startActivity(activity, new Intent(activity, ProfileActivity.class) {
                                {
                                    putExtra("MENU_AVAILABLE", false);
                                    putExtra("id", card.clickThroughInfo.profileId);
                                }
                            });
                        }
                    };
                    break;
            }

            // Checked in the order external URL, profile, team, club, then event; the first
            // non-null field wins.
            if (runnable == null) {
                if (card.clickThroughInfo.externalUrl != null) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ActivityNavigator.openUrl(card.clickThroughInfo.externalUrl, activity);
                        }
                    };
                } else if (card.clickThroughInfo.profileId != null) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ActivityNavigator.startActivity(activity, new Intent(activity, ProfileActivity.class) {
                                {
                                    putExtra("MENU_AVAILABLE", false);
                                    putExtra("id", card.clickThroughInfo.profileId);
                                }
                            });
                        }
                    };
                } else if (card.clickThroughInfo.teamId != null) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ActivityNavigator.startActivity(activity, new Intent(activity, TeamActivity.class) {
                                {
                                    putExtra("MENU_AVAILABLE", false);
                                    putExtra("id", card.clickThroughInfo.teamId);
                                }
                            });
                        }
                    };
                } else if (card.clickThroughInfo.clubId != null) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ActivityNavigator.startActivity(activity, new Intent(activity, ClubActivity.class) {
                                {
                                    putExtra("MENU_AVAILABLE", false);
                                    putExtra("id", card.clickThroughInfo.clubId);
                                }
                            });
                        }
                    };
                } else if (card.clickThroughInfo.eventId != null && card.clickThroughInfo.eventType != null) {
                    // Only Game, Training and ClubEvent are handled; any other event type leaves
                    // runnable null.
                    if (card.clickThroughInfo.eventType.equals("Game") || card.clickThroughInfo.eventType.equals("Training")) {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                ActivityNavigator.startActivity(activity, new Intent(activity, EventActivity.class) {
                                    {
                                        putExtra("MENU_AVAILABLE", false);
                                        putExtra("id", card.clickThroughInfo.eventId);
                                        // Training sends event type 1 and Game sends 0.
                                        putExtra(EventActivity.EventExtras.getEventTypeKey(), card.clickThroughInfo.eventType.equals("Training") ? 1 : 0);
                                    }
                                });
                            }
                        };
                    } else if (card.clickThroughInfo.eventType.equals("ClubEvent")) {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                ActivityNavigator.startActivity(activity, new Intent(activity, ClubEventActivity.class) {
                                    {
                                        putExtra("MENU_AVAILABLE", false);
                                        putExtra("id", card.clickThroughInfo.eventId);
                                    }
                                });
                            }
                        };
                    }
                }
            }
        }

        return runnable;
    }
}
