/*
 * List of text questions drawn at random without repeats: getNewQuestion removes the drawn entry,
 * and on an empty list it throws.
 */
package com.pelvivan.rhb.data;

import java.util.ArrayList;
import java.util.Random;

public class QuestionList extends ArrayList<Question> {
    public static Random rnd = new Random();

    public QuestionList() {
        super();
    }

    public Question getNewQuestion() {
        int i = rnd.nextInt(this.size());
        Question q = this.get(i);
        super.remove(i);
        return q;
    }
}
