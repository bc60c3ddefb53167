/*
 * One answer choice: its display text and whether it is the correct one, both fixed at
 * construction.
 */
package com.pelvivan.rhb.data;

public class Reponse {
    private String texte;
    private boolean valeur;

    public Reponse(String texte, boolean valeur) {
        this.texte = texte;
        this.valeur = valeur;
    }

    public boolean isTrue() {
        return valeur;
    }

    public String getTexte() {
        return texte;
    }
}
