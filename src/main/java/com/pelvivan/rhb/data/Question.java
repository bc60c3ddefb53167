package com.pelvivan.rhb.data;

import java.util.ArrayList;
import java.util.Random;

public class Question {
    public static Random rnd = new Random();

    // Variables de l'instance
    private ArrayList<Reponse> reponses;
    private String texte;

    /**
     * Cree une question
     *
     * @param texte text à afficher
     */
    public Question(String texte) {
        reponses = new ArrayList<Reponse>();
        this.texte = texte;
    }

    /**
     * Ajoute une réponse dans l'ordre alléatoire
     *
     * @param r (Reponse) La reponse à ajouter
     */
    public void addReponse(Reponse r) {
        // A slot from 0 to size inclusive, so every new answer can land anywhere, even at the end,
        // shuffling as answers are added.
        int i = rnd.nextInt(reponses.size() + 1);
        reponses.add(i, r);
    }

    /**
     * Retourne le text de la question
     *
     * @return Le text de la question
     */
    public String getTexte() {
        return this.texte;
    }

    /**
     * Retourne la reponse à la position demandée
     *
     * @param i (int) la position à retourner
     * @return La réponse à la position
     */
    public Reponse getReponse(int i) {
        return this.reponses.get(i);
    }
}
