/*
 * Builds the display title of a schedule event from its type. Byes, other games, trainings and
 * club events each get their own pattern, and any other type uses the plain event name. Translated
 * fragments such as the bye, vs and training words come from the given TranslationManager. The
 * two-argument overload always includes the team.
 */
package com.ixbeto.teamstuff.schedule;

import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.model.schedule.BaseEvent;
import com.ixbeto.teamstuff.model.schedule.ScheduleEvent;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;

public final class ScheduleEventTitles {

   /**
    * A bye game gives "team - bye", and another game gives "team vs opposition". A training gives
    * "team - name", with the translated training word offered when the name is blank, and a club
    * event gives "club - name". includeTeam only affects non-bye games. A missing team (games,
    * trainings) or club (club events) throws a NullPointerException.
    */
   public static final String buildEventTitle(ScheduleEvent event, TranslationManager lang, boolean includeTeam) {
      Intrinsics.checkParameterIsNotNull(event, "$receiver");
      Intrinsics.checkParameterIsNotNull(lang, "lang");
      int eventType = event.getEventType();
      String title;
      if(eventType == BaseEvent.Companion.getGAME()) {
         if(event.isBye()) {
            StringBuilder builder = (new StringBuilder()).append("");
            ScheduleEvent.Team team = event.getTeam();
            if(team == null) {
               Intrinsics.throwNpe();
            }

            title = builder.append(team.getName()).append(" - ").append(lang.getString(R.string.bye, new Object[0])).toString();
         } else {
            StringBuilder builder = (new StringBuilder()).append("");
            String teamName;
            if(includeTeam) {
               ScheduleEvent.Team team = event.getTeam();
               if(team == null) {
                  Intrinsics.throwNpe();
               }

               teamName = team.getName();
            } else {
               teamName = "";
            }

            // With includeTeam false, the title starts with the space separator. Team "Lions",
            // opposition "Tigers" and a vs string of "vs" give "Lions vs Tigers", or " vs Tigers"
            // without the team.
            title = builder.append(teamName).append(' ').append(lang.getString(R.string.vs, new Object[0])).append(' ')
                  .append(event.getOpposition()).toString();
         }
      } else if(eventType == BaseEvent.Companion.getTRAINING()) {
         StringBuilder builder = (new StringBuilder()).append("");
         ScheduleEvent.Team team = event.getTeam();
         if(team == null) {
            Intrinsics.throwNpe();
         }

         title = builder.append(team.getName()).append(" - ")
               .append(TeamstuffUtilsKt.ifNotBlank(event.getName(), lang.getString(R.string.training, new Object[0]))).toString();
      } else if(eventType == BaseEvent.Companion.getCLUB_EVENT()) {
         StringBuilder builder = (new StringBuilder()).append("");
         ScheduleEvent.Club club = event.getClub();
         if(club == null) {
            Intrinsics.throwNpe();
         }

         title = builder.append(club.getName()).append(" - ").append(event.getName()).toString();
      } else {
         // Other types fall back to the bare event name, with null turned into an empty string.
         title = event.getName();
         if(title == null) {
            title = "";
         }
      }

      return title;
   }

   /**
    * The title with the team included.
    */
   public static final String buildEventTitle(ScheduleEvent event, TranslationManager lang) {
      return buildEventTitle(event, lang, true);
   }

   // includeTeam defaults to true when bit 2 of the mask is set
   public static String buildEventTitle$default(ScheduleEvent event, TranslationManager lang, boolean includeTeam, int mask, Object marker) {
      // marker is ignored; only the mask decides whether the passed includeTeam is replaced.
      if((mask & 2) != 0) {
         includeTeam = true;
      }

      return buildEventTitle(event, lang, includeTeam);
   }
}
