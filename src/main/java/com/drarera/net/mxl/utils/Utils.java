package com.drarera.net.mxl.utils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Utils {

    /**
     * A new array holding the same values in random order; the given array is left as it was.
     */
    public static JSONArray JSONShuffle(JSONArray array) {
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.opt(i));
        }
        Collections.shuffle(values);
        return new JSONArray(values);
    }
}
