package com.pelvivan.rhb.exception;

/**
 * Exceptions si une erreur survient lors de l'écriture d'un fichier stocké dans le dossier de stockage externe
 */
public class ExternalStorageWriterException extends Exception {
    /**
     * Fixed serial id keeps serialized instances compatible.
     */
    private static final long serialVersionUID = 5587897355483870087L;

}
