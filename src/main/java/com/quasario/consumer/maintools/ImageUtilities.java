package com.quasario.consumer.maintools;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the programs' colours and images.
 */
public class ImageUtilities {

    /**
     * Reads a text colour stored as "R:<r>G:<g>B:<b>" (spaces allowed) and returns [r, g, b].
     * A part that is not a number throws NumberFormatException.
     */
    public static List<Integer> getRGBValues(String textColor) {
        List<Integer> values = new ArrayList<>();
        String red = textColor.split("R:")[1].split("G:")[0];
        String green = textColor.split("G:")[1].split("B:")[0];
        String blue = textColor.split("B:")[1];
        values.add(Integer.valueOf(red.trim()));
        values.add(Integer.valueOf(green.trim()));
        values.add(Integer.valueOf(blue.trim()));
        return values;
    }
}
