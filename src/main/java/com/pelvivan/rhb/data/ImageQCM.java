/*
 * Holds one picture question: the image path, the letter choices shown to the player and the
 * expected answer, which is fixed once built while the letters can be replaced.
 */
package com.pelvivan.rhb.data;

public class ImageQCM {
    private String imgPath;
    private String[] letters;
    private final String reponse;

    public ImageQCM(String path, String[] letters, String reponse) {
        this.imgPath = path;
        this.letters = letters;
        this.reponse = reponse;
    }

    public String[] getLetters() {
        return letters;
    }

    public void setLetters(String[] letters) {
        this.letters = letters;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getReponse() {
        return reponse;
    }
}
