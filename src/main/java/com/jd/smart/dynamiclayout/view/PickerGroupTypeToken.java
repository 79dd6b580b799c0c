/*
 * Gson type token for a list of string arrays, keeping a reference to its picker group.
 */
package com.jd.smart.dynamiclayout.view;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class PickerGroupTypeToken extends TypeToken<ArrayList<String[]>> {
        final ViewGroupPickerGroup pickerGroup;

        PickerGroupTypeToken(ViewGroupPickerGroup group) {
            pickerGroup = group;
        }
    }
