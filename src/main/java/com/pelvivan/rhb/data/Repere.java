/*
 * Plain holder for one review item with a title, an image path and a text; only the title can be
 * changed after construction.
 */
package com.pelvivan.rhb.data;

public class Repere {
    private String imgPath;
    private String texte;
    private String titre;

    public Repere(String titre, String path, String texte) {
        this.texte = texte;
        setTitre(titre);
        this.imgPath = path;
    }

    public String getTexte() {
        return texte;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getTitre() {
        return titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }
}
