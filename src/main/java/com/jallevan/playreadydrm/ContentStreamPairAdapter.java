/*
 * Holds a list of string-keyed pairs; getContent returns that same list instance, so changes made
 * through either reference are shared.
 */
package com.jallevan.playreadydrm;

import android.util.Pair;

import java.util.ArrayList;

public class ContentStreamPairAdapter<T> {

    private ArrayList<Pair<String, T>> mArrayList;

    public ContentStreamPairAdapter(ArrayList<Pair<String, T>> content) {
        this.mArrayList = content;
    }

    public ArrayList<Pair<String,T>> getContent(){
        return this.mArrayList;
    }

}
