/*
 * ArrayAdapter of Team that lets the base class inflate or reuse the row and then replaces its
 * text with the team's name.
 */
package com.ixbeto.teamstuff.teams.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixbeto.teamstuff.model.Team;

/**
 * Lists teams by name in a one-line item layout whose root is a TextView, such as
 * android.R.layout.simple_list_item_1.
 */
public class TeamAdapter extends ArrayAdapter<Team> {

    public TeamAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The cast needs the layout's root to be a TextView; the text the base class sets from
        // toString is overwritten below.
        TextView view = (TextView) super.getView(position, convertView, parent);
        Team team = getItem(position);
        view.setText(team != null ? team.name : null);
        return view;
    }
}
