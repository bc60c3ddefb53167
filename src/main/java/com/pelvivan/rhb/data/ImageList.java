/*
 * ArrayList of image questions that hands them out in random order, removing each one drawn so
 * none repeats.
 */
package com.pelvivan.rhb.data;

import java.util.ArrayList;
import java.util.Random;

public class ImageList extends ArrayList<ImageQCM> {
    public static Random rnd = new Random();

    public ImageQCM getNextQuestion() {
        int i = rnd.nextInt(this.size());
        ImageQCM q = this.get(i);
        super.remove(i);
        return q;
    }
}
